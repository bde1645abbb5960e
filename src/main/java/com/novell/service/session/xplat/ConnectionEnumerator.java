/*
 * Walks a Vector of connections in order, casting each element to Connection in next().
 */
package com.novell.service.session.xplat;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Enumerates connections.
 */
public class ConnectionEnumerator
{
    private Enumeration e;

    /**
     * Connections passes in a clone, so adds or removes made during the walk do not disturb it.
     */
    ConnectionEnumerator(Vector connections)
    {
        e = connections.elements();
    }

    public boolean hasMoreElements()
    {
        return e.hasMoreElements();
    }

    public Connection next()
    {
        return (Connection)e.nextElement();
    }
}

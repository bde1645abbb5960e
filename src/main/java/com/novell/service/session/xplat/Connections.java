package com.novell.service.session.xplat;

import java.util.Vector;

/**
 * A set of connections.
 */
public class Connections
{
    private Vector connections = new Vector();

    public void add(Connection conn)
    {
        connections.addElement(conn);
    }

    public void remove(Connection conn)
    {
        // Removes the first equal element; does nothing when there is none.
        connections.removeElement(conn);
    }

    /**
     * @return an enumeration over a snapshot, so removing while walking is safe
     */
    public ConnectionEnumerator elements()
    {
        return new ConnectionEnumerator((Vector)connections.clone());
    }
}

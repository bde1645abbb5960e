/*
 * Holds one Connection for a SessionService; the constructor keeps the reference as given, null
 * included.
 */
package com.novell.service.session.xplat;

import com.novell.service.session.SessionService;

/**
 * Service on a session's server connection.
 */
public class CallsServiceImpl implements SessionService
{
    protected Connection connection;

    public CallsServiceImpl(Connection connection)
    {
        this.connection = connection;
    }
}

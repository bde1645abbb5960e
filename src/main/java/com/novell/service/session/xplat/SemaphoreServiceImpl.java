/*
 * A SessionService bound to one Connection, which the constructor stores as given in a protected
 * field.
 */
package com.novell.service.session.xplat;

import com.novell.service.session.SessionService;

/**
 * Service on a session's server connection.
 */
public class SemaphoreServiceImpl implements SessionService
{
    protected Connection connection;

    public SemaphoreServiceImpl(Connection connection)
    {
        this.connection = connection;
    }
}

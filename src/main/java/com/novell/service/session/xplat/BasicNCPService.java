/*
 * Wraps one Connection as a SessionService; the constructor stores it unchecked in a protected
 * field.
 */
package com.novell.service.session.xplat;

import com.novell.service.session.SessionService;

/**
 * Service on a session's server connection.
 */
public class BasicNCPService implements SessionService
{
    protected Connection connection;

    public BasicNCPService(Connection connection)
    {
        this.connection = connection;
    }
}

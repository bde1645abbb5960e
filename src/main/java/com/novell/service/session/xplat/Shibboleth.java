package com.novell.service.session.xplat;

import com.novell.service.security.NdsIdentity;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionService;

/**
 * Password and authentication operations of a session.
 */

public interface Shibboleth extends SessionService
{
    // ------------------------------------------------------ interface


    /**
     * @throws SessionException
     */
    void changePassword(String name, String oldPassword, String newPassword,
        boolean bulk)
    throws SessionException;


    /**
     * @throws SessionException
     */
    void setPassword(String name, String newPassword, boolean bulk)
    throws SessionException;


    /**
     * Verify password of the caller.
     */
    void verifyPassword(String name, String password, boolean bulk)
    throws SessionException;


    /**
     * Authenticates the named identity with the password. Like the password methods, it takes a
     * bulk flag.
     */
    void authenticate(String name, String password, boolean bulk)
    throws SessionException;


    /**
     * @throws SessionException
     */
    void authenticateNAS(NdsIdentity nds, String name, String password, boolean bulk)
    throws SessionException;


    /**
     * Authenticate service via the caller.
     * @throws SessionException
     */
    void authenticateService(String serviceName)
    throws SessionException;


    /**
     * @throws SessionException
     */
    void unauthenticate()
    throws SessionException;


    /**
     * Counterpart of authenticateNAS, for the given NdsIdentity.
     */
    void unauthenticateNAS(NdsIdentity nds)
    throws SessionException;

}

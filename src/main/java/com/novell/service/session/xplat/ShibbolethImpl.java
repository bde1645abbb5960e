/*
 * Abstract base that redeclares every Shibboleth operation as abstract, for subclasses to
 * implement, and adds a public string constant KEY.
 */
package com.novell.service.session.xplat;

import com.novell.service.security.NdsIdentity;
import com.novell.service.session.SessionException;

/**
 * Base class for Shibboleth implementations.
 */

public abstract class ShibbolethImpl implements Shibboleth
{

    /**
     * Fixed public string constant; nothing in this class reads it.
     */
    public static final String KEY = "com.novell.service.session.xplat.Shibboleth.534154414E";

    /**
     * @throws SessionException
     */
    public abstract void changePassword(String name, String oldPassword, String newPassword, boolean bulk)
    throws SessionException;

    /**
     * @throws SessionException
     */
    public abstract void setPassword(String name, String newPassword, boolean bulk)
    throws SessionException;

    /**
     * Verify password of the caller.
     */
    public abstract void verifyPassword(String name, String password, boolean bulk)
    throws SessionException;

    /**
     * Subclasses must supply authentication by name and password.
     */
    public abstract void authenticate(String name, String password, boolean bulk)
    throws SessionException;

    /**
     * @throws SessionException
     */
    public abstract void authenticateNAS(NdsIdentity nds, String name, String password, boolean bulk)
    throws SessionException;

    /**
     * Authenticate service via the caller.
     * @throws SessionException
     */
    public abstract void authenticateService(String serviceName)
    throws SessionException;

    /**
     * @throws SessionException
     */
    public abstract void unauthenticate()
    throws SessionException;


    /**
     * Subclasses must supply logout for a given NdsIdentity.
     */
    public abstract void unauthenticateNAS(NdsIdentity nds)
    throws SessionException;

}

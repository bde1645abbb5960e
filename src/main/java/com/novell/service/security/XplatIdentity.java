package com.novell.service.security;

import com.novell.java.security.Identity;
import com.novell.java.security.IdentityScope;
import com.novell.java.security.KeyManagementException;
import com.novell.service.session.SessionManager;
import com.novell.service.session.spi.SessionImpl;

/**
 * An identity bound to the session that created it and to the session
 * manager at the root of that session's hierarchy.
 */
public class XplatIdentity extends Identity
{
	private SessionManager sessionManager;
	/**
	 * Both stay null until their setters are called. Authenticator needs the session set before
	 * login or logout.
	 */
	private SessionImpl session;

	/**
	 * @param name the name of the identity
	 * @param scope the scope the name is defined in
	 * @exception KeyManagementException the identity cannot be set up
	 */
	public XplatIdentity(String name, IdentityScope scope)
		throws KeyManagementException
	{
		super(name, scope);
	}

	/**
	 * @param sm the root session manager of the creating session
	 */
	public void setSessionManager(SessionManager sm)
	{
		// Nothing checks that sm is the root of the session's hierarchy. The caller keeps the two
		// matched.
		sessionManager = sm;
	}

	/**
	 * @param s the session that created this identity
	 */
	public void setSession(SessionImpl s)
	{
		session = s;
	}

	/**
	 * @return the session that created this identity, or null
	 */
	public SessionImpl getSession()
	{
		return session;
	}
}

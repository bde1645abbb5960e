package com.novell.java.security;

import com.novell.service.security.XplatIdentity;
import com.novell.service.session.SessionException;
import com.novell.service.session.UnableToAuthenticateException;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.xplat.Shibboleth;
import com.novell.service.session.xplat.ShibbolethImpl;

import javax.naming.Context;

/**
 * Logs identities in and out through the password service of the session
 * they were created by (see <code>Session.createIdentity</code>).
 */
public class Authenticator
{
	/**
	 * Authenticates the identity on its session. The password is the value
	 * under <code>Context.SECURITY_CREDENTIALS</code> in the session's
	 * effective environment.
	 * @param identity an identity created by a session
	 * @exception UnableToAuthenticateException no password in the environment
	 * @exception SessionException all other errors
	 */
	public static void login(Identity identity)
		throws SessionException
	{
		// The identity must be an XplatIdentity whose session has been set. Any other Identity
		// fails the cast, and an unset session fails on the next line.
		SessionImpl session = ((XplatIdentity) identity).getSession();
		// The password is not passed in. It is read from the session's environment at each login.
		Object password = session.getEffectiveEnvironment().get(Context.SECURITY_CREDENTIALS);
		if (password == null) {
			throw new UnableToAuthenticateException("No credentials for " + identity.getName());
		}
		// Any credential object is accepted here and turned into its string form.
		shibboleth(session).authenticate(identity.getName(), password.toString(), false);
	}

	/**
	 * Unauthenticates the session the identity was created by.
	 * @param identity an identity created by a session
	 * @exception SessionException all errors
	 */
	public static void logout(Identity identity)
		throws SessionException
	{
		shibboleth(((XplatIdentity) identity).getSession()).unauthenticate();
	}

	private static Shibboleth shibboleth(SessionImpl session)
		throws SessionException
	{
		// The service registered under ShibbolethImpl.KEY must be a Shibboleth, or this cast
		// throws.
		return (Shibboleth) session.getService(ShibbolethImpl.KEY);
	}
}

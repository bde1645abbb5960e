package com.novell.service.session.bindery;

import com.novell.java.security.I2L;
import com.novell.service.security.NdsIdentity;
import com.novell.service.session.SessionException;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.xplat.Connection;
import com.novell.service.session.xplat.ShibbolethImpl;

/**
 * Implementation of the Shibboleth service for a bindery server session.
 * Password and authentication operations are performed on the connection
 * of the server session state. NAS and service authentication are not
 * supported, and a <code>true</code> conflict flag is rejected.
 */
public class BinderyShibboleth extends ShibbolethImpl
{
	private static final boolean	DEBUG = false;
	private static final boolean	I_DEBUG = DEBUG && false;
	private static final boolean	LOGOUT_DEBUG = DEBUG && false;
	private static final boolean	S_DEBUG = DEBUG && false;

	/**
	 * This equals the ID that BinderyServerSessionState.getService matches to create this service.
	 */
	protected static final String KEY ="com.novell.service.session.xplat.Shibboleth.534154414E";

	SessionImpl session;

	/**
	 * Only the session is stored. The connection is looked up when each operation runs.
	 */
	BinderyShibboleth(SessionImpl s) throws SessionException {
		session = s;
	}
	
	public void changePassword(String userName, String oldPassword, String newPassword, boolean conflict) 
									throws SessionException	 
	{
		// A true conflict flag is rejected before the connection is used. setPassword,
		// verifyPassword and authenticate apply the same rule.
		if (conflict) {
			throw new SessionException(I2L.getString( "CONFIGURATION" ));
		}
		getConnection().changePassword(userName, oldPassword, newPassword);
	} 			

	/**
	 * set password of specified server account.
	 * <p>
	 * @param userName the name of the server account
	 * @param newPassword new password of the server account
	 * @param conflict must be false; true is rejected with an exception
	 * @exception SessionException all errors
	 * other errors
	 */
	public void setPassword(String userName, String newPassword, boolean conflict) throws SessionException
	{
		if (conflict) {
			throw new SessionException(I2L.getString( "CONFIGURATION" ));
		}
		// setPassword and verifyPassword pass 0x100 to the connection, while changePassword takes
		// no such argument.
		getConnection().setPassword( userName, 0x100, newPassword );
	} 

	/**
	 * Verify the password provided matches the password of the specified server account.
	 * <p>
	 * @param userName the name of the server account
	 * @param password password to verify
	 * @param conflict must be false; true is rejected with an exception
	 * @exception SessionException all errors
	 * other errors
	 */
	public void verifyPassword(String userName, String password, boolean conflict) throws SessionException
	{
		if (conflict) {
			throw new SessionException(I2L.getString( "CONFIGURATION" ));
		}
		getConnection().verifyPassword( userName, 0x100, password );
	}

	/**
	 * Authenticates to the server as the specified user.
	 * <p>
	 * @param userName the name of server user to authenticate
	 * @param password the password of server user id 
	 * @param conflict must be false; true is rejected with an exception
	 * @exception SessionException all errors
	 * other errors
	 */
	public void authenticate(String userName, String password, boolean conflict) throws SessionException {
		if (conflict) {
			throw new SessionException(I2L.getString( "CONFIGURATION" ));
		}
		getConnection().login( userName, password );
	}

	// Bindery Server Shibboleth does not support NAS
	public void authenticateNAS(NdsIdentity ident, String tree, String password, boolean conflict)
							throws SessionException 
	{
			// This rejects every call, whatever the arguments.
			throw new SessionException(I2L.getString( "INVALID_AUTHENTICATOR_PROTOCOL" ));
	}

	// Bindery Server Shibboleth does not support service authentication
	public void authenticateService(String name)  throws SessionException
	{
				throw new SessionException(I2L.getString( "INVALID_AUTHENTICATOR_PROTOCOL" ));
	}

	/**
	 * Unauthenticates from the server.
	 * <p>
	 * @exception SessionException all errors;
	 * other errors
	 */
	public void unauthenticate()
		throws SessionException
	{
			// No conflict flag applies here. The logout always goes to the connection of the
			// session's current state.
			getConnection().logout();
	}
		
	// Bindery Server Shibboleth does not support NAS
	public void unauthenticateNAS(NdsIdentity ident )
		throws SessionException
	{
				throw new SessionException(I2L.getString( "INVALID_AUTHENTICATOR_PROTOCOL" ));
	}

	// Private Scope
	private Connection getConnection() throws SessionException {
		// The state is read again on every call, so a state replaced on the session is picked up.
		// A state that is not a BinderyServerSessionState throws ClassCastException.
		return ( ( BinderyServerSessionState )session.getState()).connection;
	}
}

package com.novell.service.security;

import com.novell.java.security.KeyManagementException;

/**
 * An identity (a user name) in the bindery of a server, tied to one
 * connection handle.
 */
public class BinderyIdentity extends XplatIdentity
{
	/**
	 * Stays 0 until setConnectionHandle is called.
	 */
	private int connectionHandle;

	/**
	 * @param name the name of the user
	 * @param scope the scope of the server
	 * @exception KeyManagementException the identity cannot be set up
	 */
	public BinderyIdentity(String name, BinderyIdentityScope scope)
		throws KeyManagementException
	{
		super(name, scope);
	}

	/**
	 * @param handle the handle of the connection to the server
	 */
	public void setConnectionHandle(int handle)
	{
		// Replaces any earlier handle. The value is not checked.
		connectionHandle = handle;
	}
}

package com.novell.service.security;

import com.novell.java.security.KeyManagementException;

/**
 * An identity (an object name) in a directory tree.
 */
public class NdsIdentity extends XplatIdentity
{
	/**
	 * @param name the name of the object
	 * @param scope the scope of the tree
	 * @exception KeyManagementException the identity cannot be set up
	 */
	public NdsIdentity(String name, NdsIdentityScope scope)
		throws KeyManagementException
	{
		// The session and session manager are set later, through the XplatIdentity setters.
		super(name, scope);
	}
}

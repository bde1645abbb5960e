package com.novell.service.security;

import com.novell.java.security.IdentityScope;

/**
 * The scope of identities in the bindery of one server.
 */
public class BinderyIdentityScope extends IdentityScope
{
	/**
	 * @param name the name of the server
	 */
	public BinderyIdentityScope(String name)
	{
		// A server scope has no enclosing scope.
		super(name);
	}
}

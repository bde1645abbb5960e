package com.novell.service.security;

import com.novell.java.security.IdentityScope;

/**
 * The scope of identities in a directory tree, or of a context inside it.
 */
public class NdsIdentityScope extends IdentityScope
{
	/**
	 * @param name the name of the scope (the tree name at the top)
	 */
	public NdsIdentityScope(String name)
	{
		// A tree scope, with no enclosing scope.
		super(name);
	}

	/**
	 * @param name the name of the scope
	 * @param scope the enclosing scope
	 */
	public NdsIdentityScope(String name, NdsIdentityScope scope)
	{
		// A context scope lies inside its tree or inside another context.
		super(name, scope);
	}
}

package com.novell.java.security;

/**
 * A named scope in which identities are defined. A scope may itself lie
 * inside an enclosing scope.
 */
public class IdentityScope
{
	private String name;
	private IdentityScope scope;

	/**
	 * @param name the name of this scope
	 */
	public IdentityScope(String name)
	{
		// A scope made this way has no enclosing scope.
		this(name, null);
	}

	/**
	 * @param name the name of this scope
	 * @param scope the enclosing scope, or null
	 */
	public IdentityScope(String name, IdentityScope scope)
	{
		// Neither value is checked. A null scope marks a top scope.
		this.name = name;
		this.scope = scope;
	}
}

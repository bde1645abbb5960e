package com.novell.java.security;

/**
 * A named principal within an identity scope, such as a user that a
 * session can authenticate.
 * @see Authenticator
 */
public class Identity
{
	private String name;
	private IdentityScope scope;

	/**
	 * @param name the name of the identity
	 * @param scope the scope the name is defined in
	 * @exception KeyManagementException the identity cannot be set up
	 */
	public Identity(String name, IdentityScope scope)
		throws KeyManagementException
	{
		// Neither value is checked, so a null name or scope is stored as given.
		this.name = name;
		this.scope = scope;
	}

	/**
	 * @return the name of this identity
	 */
	public String getName()
	{
		return name;
	}
}

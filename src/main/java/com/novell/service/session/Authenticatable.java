package com.novell.service.session;

import com.novell.java.security.Identity;

/**
 * An object that a user may authenticate to.
 */
public interface Authenticatable
{
	/**
	 * Authenticates the given user or entry.
	 */
	public void authenticate(String authEntryID) throws SessionException;

	/**
	 * Removes the current authentication.
	 */
	public void unauthenticate() throws SessionException;

	/**
	 * Indicates whether this object is authenticated.
	 */
	public boolean isAuthenticated() throws SessionException;

	/**
	 * Gets the name authenticated to this object.
	 */
	public String getName() throws SessionException;

	/**
	 * Creates an Identity for the given name, bound to this object.
	 */
	public Identity createIdentity(String name) throws SessionException;
}

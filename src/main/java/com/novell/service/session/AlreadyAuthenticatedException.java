package com.novell.service.session;

/**
 * Thrown when authentication is asked of a session that is already
 * authenticated.
 */
public class AlreadyAuthenticatedException extends SessionException
{
	public AlreadyAuthenticatedException()
	{
		// Every instance carries this same message, with no detail of the session.
		super("Already authenticated");
	}
}

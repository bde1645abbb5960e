package com.novell.service.session;

/**
 * Thrown when unauthentication is asked of a session that is not
 * authenticated.
 */
public class NotAuthenticatedException extends SessionException
{
	public NotAuthenticatedException()
	{
		// Every instance carries this same message.
		super("Not authenticated");
	}
}

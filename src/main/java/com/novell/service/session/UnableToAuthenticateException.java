package com.novell.service.session;

/**
 * Thrown when a session could not be authenticated.
 */
public class UnableToAuthenticateException extends SessionException
{
	public UnableToAuthenticateException(String message)
	{
		// Only a message is kept here. No cause is kept.
		super(message);
	}
}

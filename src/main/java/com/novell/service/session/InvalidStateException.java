package com.novell.service.session;

/**
 * Thrown when a session is asked for something its state does not allow,
 * or when the session is no longer valid.
 */
public class InvalidStateException extends SessionException
{
	public InvalidStateException(String message)
	{
		super(message);
	}

	public InvalidStateException(String message, Throwable cause)
	{
		// The cause is kept, so the underlying failure stays reachable through getCause.
		super(message, cause);
	}
}

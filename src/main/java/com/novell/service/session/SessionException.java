package com.novell.service.session;

/**
 * The base of all exceptions thrown by sessions and their services.
 */
public class SessionException extends Exception
{
	public SessionException()
	{
		super();
	}

	public SessionException(String message)
	{
		super(message);
	}

	/**
	 * @param message the detail message
	 * @param cause the Throwable that caused this exception
	 */
	public SessionException(String message, Throwable cause)
	{
		// The cause goes to Exception, so getCause returns it.
		super(message, cause);
	}
}

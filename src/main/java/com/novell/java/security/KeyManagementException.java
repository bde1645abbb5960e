package com.novell.java.security;

/**
 * Thrown when an identity or its keys cannot be set up.
 */
public class KeyManagementException extends Exception
{
	/**
	 * No detail message is given, so getMessage returns null.
	 */
	public KeyManagementException()
	{
		super();
	}

	/**
	 * @param msg the detail message
	 */
	public KeyManagementException(String msg)
	{
		super(msg);
	}
}

package com.novell.service.session.util;

/**
 * Debug output.
 */
public class Debug
{
	/**
	 * Prints the line on System.err.
	 */
	public static void println(String s)
	{
		// Written to standard error, one line per call.
		System.err.println(s);
	}
}

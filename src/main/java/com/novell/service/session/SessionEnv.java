package com.novell.service.session;

import java.util.Hashtable;

/**
 * The environment of a session: a table of settings.
 */
public class SessionEnv extends Hashtable
{
	/**
	 * Starts empty. Being a Hashtable, it refuses null keys and null values.
	 */
	public SessionEnv()
	{
		super();
	}
}

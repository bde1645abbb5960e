package com.novell.service.session;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumerates a list of sessions.
 */
public class SessionEnumerator
{
	private Vector sessions;
	/**
	 * Only grows. The enumerator cannot be reset.
	 */
	private int index = 0;

	/**
	 * @param sessions the sessions to enumerate
	 */
	public SessionEnumerator(Vector sessions)
	{
		this.sessions = sessions;
	}

	public boolean hasMoreElements()
	{
		// The size is read on each call, so sessions added to the Vector meanwhile are still
		// returned.
		return index < sessions.size();
	}

	/**
	 * @return the next session
	 * @exception NoSuchElementException when no session is left
	 */
	public Session next()
	{
		if (index >= sessions.size())
			throw new NoSuchElementException();
		return (Session) sessions.elementAt(index++);
	}
}

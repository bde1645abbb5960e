package com.novell.service.session;

import java.util.Vector;

/**
 * Thrown when no session can be had for a name. The failures met while
 * trying may be kept as root causes.
 */
public class InvalidDomainNameException extends SessionException
{
	/**
	 * Starts empty, so getRootCauses returns null only after null has been set.
	 */
	private Vector rootCauses = new Vector();

	/**
	 * @param name the name that could not be resolved
	 */
	public InvalidDomainNameException(String name)
	{
		super(name);
	}

	/**
	 * Keeps the failures (Throwables) that led to this exception.
	 */
	public void setRootCauses(Vector rootCauses)
	{
		// Replaces the list, which is kept as given and not copied.
		this.rootCauses = rootCauses;
	}

	/**
	 * @return the failures that led to this exception
	 */
	public Vector getRootCauses()
	{
		return rootCauses;
	}
}

package com.novell.service.session;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A set of session attributes, each an id with one value. Null values are
 * never kept.
 */
public class SessionAttrs
{
	private Hashtable attrs = new Hashtable();

	/**
	 * Adds the attribute unless it is already there.
	 */
	public void add(String id, Object value)
	{
		// The first value is kept: a later add of the same id is ignored, and so is a null value.
		// A null id makes Hashtable throw.
		if (value != null && !attrs.containsKey(id))
			attrs.put(id, value);
	}

	/**
	 * Sets the attribute, replacing any value it had.
	 */
	public void modify(String id, Object value)
	{
		// A null value leaves any existing value in place. Nothing is ever removed.
		if (value != null)
			attrs.put(id, value);
	}

	/**
	 * Sets every attribute of the given set, replacing existing values.
	 */
	public void modify(SessionAttrs other)
	{
		Enumeration e = other.getAttributeIDs();
		while (e.hasMoreElements())
		{
			String id = (String) e.nextElement();
			// Other's values win here. With {a=1} here and {a=2, b=3} in other, this gives {a=2,
			// b=3}.
			modify(id, other.getValue(id));
		}
	}

	/**
	 * Adds the attributes of the given set whose ids are not here yet.
	 */
	public void merge(SessionAttrs other)
	{
		Enumeration e = other.getAttributeIDs();
		while (e.hasMoreElements())
		{
			String id = (String) e.nextElement();
			// Existing values win here. The same sets give {a=1, b=3}.
			add(id, other.getValue(id));
		}
	}

	/**
	 * @return the number of attributes
	 */
	public int count()
	{
		return attrs.size();
	}

	/**
	 * @return the value of the attribute, or null when absent
	 */
	public Object getValue(String id)
	{
		return attrs.get(id);
	}

	/**
	 * @return an Enumeration of the attribute ids (Strings)
	 */
	public Enumeration getAttributeIDs()
	{
		// The order of the ids is not specified.
		return attrs.keys();
	}

	public String toString()
	{
		return attrs.toString();
	}
}

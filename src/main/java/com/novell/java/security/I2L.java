package com.novell.java.security;

import java.util.ResourceBundle;

/**
 * Looks up the messages of the security classes.
 */
public class I2L
{
	/**
	 * @param key the key of the message
	 * @return the message under key in the I2LResources bundle
	 * @exception java.util.MissingResourceException no message under key
	 */
	public static String getString(String key)
	{
		// The bundle is looked up with the default locale. ResourceBundle caches it after the
		// first load.
		return ResourceBundle.getBundle("com.novell.java.security.I2LResources").getString(key);
	}
}

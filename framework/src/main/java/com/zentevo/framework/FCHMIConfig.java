/*
 * Keeps process-wide properties in one static table that any code may set or read. The
 * one-argument getter throws MissingResourceException for an absent key, while the two-argument
 * getter returns its default.
 */
package com.zentevo.framework;

import java.util.MissingResourceException;
import java.util.Properties;

/**
 * The process properties: the PROPERTIES group of the configuration.
 */
public class FCHMIConfig {

	private static final Properties properties = new Properties();

	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public static String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}

	public static String getProperty(String key) {
		String value = properties.getProperty(key);
		if (value == null)
			throw new MissingResourceException("No property " + key, FCHMIConfig.class.getName(), key);
		return value;
	}
}

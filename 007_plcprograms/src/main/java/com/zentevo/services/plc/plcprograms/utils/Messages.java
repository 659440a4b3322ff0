package com.zentevo.services.plc.plcprograms.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the viewer's classes (Messages.properties), by class and key; a missing one gives
 * the key.
 */
public class Messages {

	private static final ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName());

	public static String getString(Class owner, String key) {
		try {
			return bundle.getString(owner.getSimpleName() + "." + key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}

package com.zentevo.services.plc.plcprograms.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The viewer's texts (PlcProgramsResources.properties); a key with no text gives the key itself.
 */
public class PlcProgramsResources {

	private static final ResourceBundle bundle = ResourceBundle.getBundle(PlcProgramsResources.class.getName());

	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}

package com.zentevo.orb.space;

/**
 * Splits a control's topic {@code type.instance.control}.
 */
public class Topic {

	/** @return {@code type.instance}, or null when the name has no control part */
	public static String deviceTopicOfControl(String name) {
		if (name == null)
			return null;
		int first = name.indexOf('.');
		int second = first < 0 ? -1 : name.indexOf('.', first + 1);
		return second < 0 ? null : name.substring(0, second);
	}

	public static String serviceTopicOfControl(String name) {
		return deviceTopicOfControl(name);
	}

	/** @return what follows {@code type.instance.}, or null */
	public static String controlNameOfControl(String name) {
		String device = deviceTopicOfControl(name);
		return device == null ? null : name.substring(device.length() + 1);
	}
}

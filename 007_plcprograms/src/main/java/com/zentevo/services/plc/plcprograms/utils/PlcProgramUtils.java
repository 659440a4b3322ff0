package com.zentevo.services.plc.plcprograms.utils;

import java.util.regex.Pattern;

/**
 * Helpers on program texts.
 */
public class PlcProgramUtils {

	/** @return a pattern matching a text that holds the name as a whole word */
	public static Pattern getVariablePattern(String name) {
		return Pattern.compile("(?s).*(^|[^a-z0-9_])" + Pattern.quote(name) + "([^a-z0-9_]|$).*");
	}
}

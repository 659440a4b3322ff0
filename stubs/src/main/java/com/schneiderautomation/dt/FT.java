/* Stand-in for the PLC library's value formatting (not served): a monitored number as text by format. */
package com.schneiderautomation.dt;

public class FT {

	/** Formats: 1 boolean (TRUE/FALSE), 2 integer, 5 real; other formats give the number's text. */
	public static String formatValue(Number value, int format, short type) {
		if (value == null)
			return null;
		switch (format) {
		case 1:
			return value.doubleValue() != 0 ? "TRUE" : "FALSE";
		case 2:
			return Long.toString(value.longValue());
		case 5:
			return Double.toString(value.doubleValue());
		default:
			return value.toString();
		}
	}
}

/* Stand-in for the PLC library's number monitor (not served): booleans as 1/0, integers, reals. */
package com.schneiderautomation.factorycast;

import com.schneiderautomation.factorycast.comm.ValueAdaptor;

public class MonitorNumber extends MonitorRef {

	public MonitorNumber(ValueAdaptor adaptor) {
		super(adaptor);
	}

	protected Object convert(String text) {
		String t = text.trim();
		if (t.equalsIgnoreCase("true"))
			return Integer.valueOf(1);
		if (t.equalsIgnoreCase("false"))
			return Integer.valueOf(0);
		try {
			return Long.valueOf(t);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(t);
			} catch (NumberFormatException e2) {
				return Integer.valueOf(0);
			}
		}
	}
}

/* Stand-in for the PLC library's string monitor (not served). */
package com.schneiderautomation.factorycast;

import com.schneiderautomation.factorycast.comm.ValueAdaptor;

public class MonitorString extends MonitorRef {

	public MonitorString(ValueAdaptor adaptor) {
		super(adaptor);
	}

	protected Object convert(String text) {
		return text;
	}
}

/* Stand-in for the PLC library's value adaptor (not served): ties monitors to their communication bean. */
package com.schneiderautomation.factorycast.comm;

import com.schneiderautomation.factorycast.CommBean;

public class ValueAdaptor {

	private final CommBean bean;

	public ValueAdaptor(CommBean bean) {
		this.bean = bean;
	}

	public CommBean getBean() {
		return bean;
	}
}

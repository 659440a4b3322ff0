/* Stand-in for the PLC library's communication bean with a dynamic name space (not served); see CommBean. */
package com.schneiderautomation.factorycast;

import com.schneiderautomation.namespace.DynamicNameSpace;
import com.schneiderautomation.util.control.SimulatedPlc;

public class CommBeanDynNameSpace extends CommBean {

	/** Connects to the simulated PLC of this JVM, whatever the host; its preset is -Dplc.preset. */
	public void connect(String host, boolean secured) {
		if (System.getProperty("plc.preset") != null)
			SimulatedPlc.usePreset(null);
		connected = true;
	}

	public boolean isUnity() {
		return true;
	}

	public void setNameSpace(DynamicNameSpace nameSpace) {
		this.nameSpace = nameSpace;
	}

	public void start() {
		startPolling();
	}

	public void stop() {
		stopPolling();
	}

	public void suspend() {
		suspended = true;
	}

	public void resume() {
		suspended = false;
	}

	public void disconnect() {
		stopPolling();
		connected = false;
	}
}

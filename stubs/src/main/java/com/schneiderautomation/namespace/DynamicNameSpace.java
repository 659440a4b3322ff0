/* Stand-in for the PLC library's name space (not served): the variables and direct addresses to monitor. */
package com.schneiderautomation.namespace;

import com.schneiderautomation.vars.VarInfo;

import java.util.HashMap;
import java.util.Map;

public class DynamicNameSpace {

	private final Map vars = new HashMap();

	public void addVar(String name, String address, long symbolId, int offset, int dataType, short varType, short symbolType, boolean readOnly) {
		vars.put(name, new VarInfo(name, address, symbolId, offset, dataType, varType, symbolType, readOnly));
	}

	public void addRegisterItem(String address) {
		vars.put(address, new VarInfo(address, address, 0, 0, 0, (short) 0, (short) 1, true));
	}

	/** @return the variable of a name or address, or null */
	public VarInfo get(String name) {
		return (VarInfo) vars.get(name);
	}
}

package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.variables.Variable;

/**
 * Texts the viewer shows: a variable's tooltip.
 */
public class UIConstants {

	/** @return "name (type) [address] = value", without the parts that are not known */
	public static String getStringRtValue(Variable var, String rtValue) {
		if (var == null)
			return rtValue == null ? "" : rtValue;
		StringBuffer text = new StringBuffer(var.getName());
		if (var.getType() != null)
			text.append(" (").append(var.getType()).append(")");
		if (var.getAddress() != null && var.getAddress().length() > 0)
			text.append(" [").append(var.getAddress()).append("]");
		if (rtValue != null)
			text.append(" = ").append(rtValue);
		return text.toString();
	}
}

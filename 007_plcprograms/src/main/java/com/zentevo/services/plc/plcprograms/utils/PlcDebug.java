package com.zentevo.services.plc.plcprograms.utils;

/**
 * The viewer's debug switch: the system property plcprograms.debug.
 */
public class PlcDebug {

	public static boolean isOn() {
		return Boolean.getBoolean("plcprograms.debug");
	}
}

package com.zentevo.services.plc.plcprograms.utils;

/**
 * Logic on monitored booleans.
 */
public class PlcMathLogic {

	/** @return true when both are equal (XNOR) */
	public static boolean xand(boolean a, boolean b) {
		return a == b;
	}
}

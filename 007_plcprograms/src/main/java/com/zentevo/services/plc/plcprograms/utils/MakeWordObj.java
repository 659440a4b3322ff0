package com.zentevo.services.plc.plcprograms.utils;

/**
 * A 16-bit word made of two bytes of a PLC answer, low byte first.
 */
public class MakeWordObj {

	private short value;

	public MakeWordObj(byte low, byte high) {
		setChangeValue(low, high);
	}

	public void setChangeValue(byte low, byte high) {
		value = (short) ((low & 0xff) | ((high & 0xff) << 8));
	}

	public short getWordValue() {
		return value;
	}
}

package com.zentevo.services.plc.plcprograms.utils;

/**
 * A 32-bit value made of four bytes of a PLC answer, low byte first.
 */
public class MakeLongObj {

	private int value;

	public MakeLongObj() {
	}

	public MakeLongObj(byte b0, byte b1, byte b2, byte b3) {
		setChangeValue(b0, b1, b2, b3);
	}

	public void setChangeValue(byte b0, byte b1, byte b2, byte b3) {
		value = (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
	}

	public int getLongValue() {
		return value;
	}

	/** @return the 64-bit value of a high word and a low 32-bit part */
	public long setChangeValue64(short high, int low) {
		return ((long) (high & 0xffff) << 32) | (low & 0xffffffffL);
	}
}

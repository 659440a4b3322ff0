package com.zentevo.services.plc.plcprograms.utils;

/**
 * An int that is handed around and moved on, as an index into a PLC answer.
 */
public class SpecificInteger {

	private int value;

	public SpecificInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setInc() {
		value++;
	}

	public void setInc(int step) {
		value += step;
	}
}

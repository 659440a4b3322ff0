package com.zentevo.services.plc.plcprograms.variables;

/**
 * Holds an address, its data type and a boolean flag. They are fixed at construction, since no
 * setters exist.
 */
public class DirectItem {

	private String address = null;
	private String dataType = null;
	private boolean isBoolean = false;

	public DirectItem(String address, String dataType, boolean isBoolean) {
		this.address = address;
		this.dataType = dataType;
		this.isBoolean = isBoolean;
	}

	/**
	 * Get the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Get the data type
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Is it a boolean
	 */
	public boolean isBoolean() {
		return isBoolean;
	}

}

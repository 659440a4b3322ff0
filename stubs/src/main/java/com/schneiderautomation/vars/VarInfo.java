/* Stand-in for the PLC library's variable description (not served). */
package com.schneiderautomation.vars;

public class VarInfo {

	private final String name;
	private final String address;
	private final long symbolId;
	private final int offset;
	private final int dataType;
	private final short variableType;
	private final short symbolType;
	private final boolean readOnly;

	public VarInfo(String name, String address, long symbolId, int offset, int dataType, short variableType, short symbolType, boolean readOnly) {
		this.name = name;
		this.address = address;
		this.symbolId = symbolId;
		this.offset = offset;
		this.dataType = dataType;
		this.variableType = variableType;
		this.symbolType = symbolType;
		this.readOnly = readOnly;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public long getSymbolID() {
		return symbolId;
	}

	public int getOffset() {
		return offset;
	}

	public int getDataType() {
		return dataType;
	}

	public short getVariableType() {
		return variableType;
	}

	public short getSymbolType() {
		return symbolType;
	}

	public short getMaxStrLen() {
		return 80;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}

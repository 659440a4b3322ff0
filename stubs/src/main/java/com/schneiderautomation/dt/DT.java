/* Stand-in for the PLC library's data type codes (not served): the codes and names the viewer uses. */
package com.schneiderautomation.dt;

public class DT {

	private static final String[] names = new String[26];

	static {
		String[][] codes = { { "0", "UNDEFINED" }, { "1", "BOOL" }, { "2", "SHORT" }, { "3", "USHORT" }, { "4", "INT" },
				{ "5", "UINT" }, { "6", "DINT" }, { "7", "UDINT" }, { "8", "REAL" }, { "9", "STRING" }, { "10", "TIME" },
				{ "14", "DATE" }, { "15", "TOD" }, { "16", "DT" }, { "21", "BYTE" }, { "22", "WORD" }, { "23", "DWORD" },
				{ "25", "EBOOL" } };
		for (int i = 0; i < codes.length; i++)
			names[Integer.parseInt(codes[i][0])] = codes[i][1];
	}

	public static String toName(short type) {
		return type >= 0 && type < names.length && names[type] != null ? names[type] : names[0];
	}

	/** @return the code of a type name (STRING[n] is STRING), 0 when unknown */
	public static short toDT(String name) {
		if (name == null)
			return 0;
		String n = name.trim().toUpperCase();
		if (n.startsWith("STRING"))
			return 9;
		for (short i = 0; i < names.length; i++)
			if (n.equals(names[i]))
				return i;
		return 0;
	}

	/** @return the code the PLC reads a value of this type as */
	public static short getNumericDataType(short type) {
		return type;
	}
}

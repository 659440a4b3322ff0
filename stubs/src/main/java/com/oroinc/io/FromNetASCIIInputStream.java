/* Stand-in for the SMTP kit's FromNetASCIIInputStream (not served): the two settings its output twin reads. */
package com.oroinc.io;

public class FromNetASCIIInputStream {

	/** This system's line separator, which network CR LF becomes. */
	public static final byte[] _lineSeparatorBytes = System.lineSeparator().getBytes();

	/** True where the line separator is CR LF already. */
	public static final boolean _noConversionRequired = System.lineSeparator().equals("\r\n");
}

/* Stand-in for the PLC communication library (not served): the PLC answered against the protocol. */
package com.schneiderautomation.util.control;

public class ProtocolException extends RuntimeException {

	public static final int BAD_SIGNATURE = 1;

	private final int status;

	public ProtocolException(String message, int status) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}

/* Stand-in for the PLC library's application version (not served): its text is the PLC's signature. */
package com.schneiderautomation.namespace;

public class VerInfo {

	private final String signature;

	public VerInfo(String signature) {
		this.signature = signature;
	}

	public String toString() {
		return signature;
	}
}

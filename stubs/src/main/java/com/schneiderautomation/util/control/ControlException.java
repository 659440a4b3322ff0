/* Stand-in for the PLC communication library (not served): a control could not be reached. */
package com.schneiderautomation.util.control;

public class ControlException extends Exception {

	public ControlException(String message) {
		super(message);
	}
}

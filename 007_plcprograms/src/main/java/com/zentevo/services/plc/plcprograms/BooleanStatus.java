package com.zentevo.services.plc.plcprograms;

/**
 * The state of a monitored boolean: on, off, or not known.
 */
public enum BooleanStatus {
	TRUE, FALSE, NA
}

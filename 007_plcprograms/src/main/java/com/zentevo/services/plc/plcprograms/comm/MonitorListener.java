package com.zentevo.services.plc.plcprograms.comm;

/**
 * Receives a variable name and its new status whenever a monitored value changes.
 */
public interface MonitorListener { 	
    /**
	 * monitoredVariableChanged is called by the Observed when a Monitor is
	 * received or not by the realtimefacility.
	 * @param variableName the variable name
	 * @param status  the status of the variable 
	 */
	public void monitoredVariableChanged(String variableName, String status);
};

package com.zentevo.services.plc.plcprograms.comm;

/**
 * Told when the monitoring must register its variables again.
 */
public interface ResynchMonitorListener {
	public void ResetToResynchronize();

	public void needToResynchronize();
}

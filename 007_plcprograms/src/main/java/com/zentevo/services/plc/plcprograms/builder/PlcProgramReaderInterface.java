package com.zentevo.services.plc.plcprograms.builder;

import com.zentevo.services.plc.plcprograms.PlcProgramContainer;

/**
 * Reads PLC programs into a container.
 */
public interface PlcProgramReaderInterface {
	public PlcProgramContainer getPlcProgramContainer(PlcProgramContainer container);
}

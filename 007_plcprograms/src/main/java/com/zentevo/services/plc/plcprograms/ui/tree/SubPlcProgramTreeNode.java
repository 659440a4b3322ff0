package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.PlcProgram;

/**
 * An action or a transition of an SFC chart; a class of its own so that it can be matched by class.
 */
public class SubPlcProgramTreeNode extends PlcProgramTreeNode {

	public SubPlcProgramTreeNode(PlcProgram p) {
		super(p);
	}
}

/*
 * Tree node for a chart program; it adds nothing to its parent node type.
 */
package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.PlcProgram;

public class ChartProgramTreeNode extends PlcProgramTreeNode {
	

	public ChartProgramTreeNode(PlcProgram p) {
		super(p);
	}
}

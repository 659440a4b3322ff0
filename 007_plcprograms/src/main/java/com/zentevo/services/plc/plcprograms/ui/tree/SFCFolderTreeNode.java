package com.zentevo.services.plc.plcprograms.ui.tree;

/**
 * The Actions or Transitions folder of an SFC chart.
 */
public class SFCFolderTreeNode extends PlcFolderTreeNode {

	public SFCFolderTreeNode(Object userObject) {
		super(userObject);
	}
}

package com.zentevo.services.plc.plcprograms.ui.tree;

/**
 * A functional module folder of the programs tree.
 */
public class FmPlcFolderTreeNode extends PlcFolderTreeNode {

	public FmPlcFolderTreeNode(Object userObject) {
		super(userObject);
	}
}

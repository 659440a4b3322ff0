package com.zentevo.services.plc.plcprograms.ui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A folder of the programs tree (a file, a task, a section, a functional module).
 */
public class PlcFolderTreeNode extends DefaultMutableTreeNode {

	public PlcFolderTreeNode(Object userObject) {
		super(userObject);
	}
}

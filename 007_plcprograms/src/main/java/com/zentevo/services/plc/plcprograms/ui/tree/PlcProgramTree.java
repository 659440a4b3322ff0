package com.zentevo.services.plc.plcprograms.ui.tree;

import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * The programs tree; the panel hands it the keys typed elsewhere.
 */
public class PlcProgramTree extends JTree {

	public PlcProgramTree(TreeModel model) {
		super(model);
	}

	public void dispatchKeyEvent(KeyEvent event) {
		processKeyEvent(event);
	}
}

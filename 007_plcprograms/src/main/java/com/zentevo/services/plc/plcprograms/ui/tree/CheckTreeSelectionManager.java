/*
 * Turns a JTree into a check tree. setTree builds a check selection model over the tree's model,
 * swaps in the check box renderer, and listens for mouse clicks and selection changes; removeTree
 * undoes all three. A click within one check box width of a row's left edge toggles that path, and
 * any selection change repaints the tree. The check methods rely on setTree having run first.
 */
package com.zentevo.services.plc.plcprograms.ui.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class CheckTreeSelectionManager extends MouseAdapter implements
		TreeSelectionListener {
	private CheckTreeSelectionModel selectionModel;
	private JTree tree = new JTree();
	/**
	 * Width of a standard check box; clicks farther right than this from a row's left edge are
	 * ignored.
	 */
	int hotspot = new JCheckBox().getPreferredSize().width;
	/**
	 * The tree's renderer from before setTree, put back by removeTree.
	 */
	TreeCellRenderer oldRenderer = null;

	public CheckTreeSelectionManager() {
	}

	public CheckTreeSelectionManager(JTree t, Collection classsNas) {
		setTree(t, classsNas);
	}

	public void setTree(JTree t, Collection classsNas) {
		tree = t;
		selectionModel = new CheckTreeSelectionModel(tree.getModel());
		oldRenderer = t.getCellRenderer();
		t.setCellRenderer(new CheckTreeNodeRenderer(oldRenderer, selectionModel, classsNas));
		tree.addMouseListener(this);
		selectionModel.addTreeSelectionListener(this);
	}

	/**
	 * Acts only on the tree being managed. Afterwards selectionModel is null, so toggle,
	 * check-all, uncheck-all and click handling return at once.
	 */
	public void removeTree(JTree t) {
		if (tree == t) {
			selectionModel.removeTreeSelectionListener(this);
			tree.removeMouseListener(this);
			tree.setCellRenderer(oldRenderer);
			selectionModel = null;
		}
	}

	public void checkAll() {
		if (tree == null || selectionModel == null) {
			return;
		}
		TreePath tp = tree.getPathForRow(0);
		selectionModel.addSelectionPath(tp);

	}

	public void checkPath(TreePath tp) {
		if (tp != null) {
			selectionModel.addSelectionPath(tp);
		}
	}

	public void uncheckPath(TreePath tp) {
		if (tp != null) {
			selectionModel.removeSelectionPath(tp);
		}
	}

	public void toggleCheckPath(TreePath tp) {
		if (tp == null || selectionModel == null) {
			return;
		}
		if (selectionModel.isPathSelected(tp, true)) {
			uncheckPath(tp);
		} else {
			checkPath(tp);
		}
	}

	public void uncheckAll() {
		if (tree == null || selectionModel == null) {
			return;
		}
		TreePath tp = tree.getPathForRow(0);
		selectionModel.addSelectionPath(tp);
		selectionModel.removeSelectionPath(tp);
	}



	@Override
	public void mouseClicked(MouseEvent me) {
		if (tree == null || selectionModel == null) {
			return;
		}
		TreePath tp = tree.getPathForLocation(me.getX(), me.getY());
		if (tp == null) {
			return;
		}
		
		//only clicks on the checkbox area toggle the check state
		 if (me.getX() > tree.getPathBounds(tp).x + hotspot){ 
			 return;
		 }
		
		// The listener is removed while the selection changes, so valueChanged does not repaint
		// partway through. The finally block re-adds it and repaints once, even if the change
		// throws.
		boolean checkMode = selectionModel.isPathSelected(tp, true);
		selectionModel.removeTreeSelectionListener(this);
		try {
			if (checkMode) {
				selectionModel.removeSelectionPath(tp);
			} else {
				selectionModel.addSelectionPath(tp);
			}
		} finally {
			selectionModel.addTreeSelectionListener(this);
			tree.treeDidChange();
		}
	}

	public CheckTreeSelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * Repaints so the renderer reads the check states again after any selection change.
	 */
	public void valueChanged(TreeSelectionEvent tse) {
		if (tree == null) {
			return;
		}
		tree.treeDidChange();
	}

}

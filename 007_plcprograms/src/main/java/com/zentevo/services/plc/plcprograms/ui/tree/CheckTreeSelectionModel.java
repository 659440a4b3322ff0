package com.zentevo.services.plc.plcprograms.ui.tree;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The checked nodes of a tree with check boxes: a checked node stands for all below it. Checking
 * every child of a node checks the node instead; unchecking below a checked node checks its other
 * children instead.
 */
public class CheckTreeSelectionModel extends DefaultTreeSelectionModel {

	private final TreeModel model;

	public CheckTreeSelectionModel(TreeModel model) {
		this.model = model;
		setSelectionMode(DISCONTIGUOUS_TREE_SELECTION);
	}

	/** @return whether the path, or with dig one of its ancestors, is checked */
	public boolean isPathSelected(TreePath path, boolean dig) {
		if (!dig)
			return super.isPathSelected(path);
		for (TreePath p = path; p != null; p = p.getParentPath())
			if (super.isPathSelected(p))
				return true;
		return false;
	}

	/** @return whether the path is not checked but a node below it is */
	public boolean isPartiallySelected(TreePath path) {
		if (isPathSelected(path, true))
			return false;
		TreePath[] selected = getSelectionPaths();
		if (selected != null)
			for (int i = 0; i < selected.length; i++)
				if (path.isDescendant(selected[i]))
					return true;
		return false;
	}

	public void addSelectionPaths(TreePath[] paths) {
		for (int i = 0; i < paths.length; i++) {
			TreePath path = paths[i];
			TreePath[] selected = getSelectionPaths();
			if (selected != null)
				for (int j = 0; j < selected.length; j++)
					if (path.isDescendant(selected[j]))
						super.removeSelectionPaths(new TreePath[] { selected[j] });
			// all siblings checked: check the parent instead
			while (path.getParentPath() != null && siblingsSelected(path)) {
				TreePath parent = path.getParentPath();
				Object node = parent.getLastPathComponent();
				for (int c = 0; c < model.getChildCount(node); c++)
					super.removeSelectionPaths(new TreePath[] { parent.pathByAddingChild(model.getChild(node, c)) });
				path = parent;
			}
			super.addSelectionPaths(new TreePath[] { path });
		}
	}

	private boolean siblingsSelected(TreePath path) {
		TreePath parent = path.getParentPath();
		Object node = parent.getLastPathComponent();
		for (int c = 0; c < model.getChildCount(node); c++) {
			TreePath sibling = parent.pathByAddingChild(model.getChild(node, c));
			if (!sibling.equals(path) && !super.isPathSelected(sibling))
				return false;
		}
		return true;
	}

	public void removeSelectionPaths(TreePath[] paths) {
		for (int i = 0; i < paths.length; i++) {
			TreePath path = paths[i];
			if (path.getPathCount() == 1 || super.isPathSelected(path)) {
				super.removeSelectionPaths(new TreePath[] { path });
				continue;
			}
			// a checked ancestor stands for this path: check its other descendants instead
			TreePath ancestor = path.getParentPath();
			while (ancestor != null && !super.isPathSelected(ancestor))
				ancestor = ancestor.getParentPath();
			if (ancestor == null)
				continue;
			super.removeSelectionPaths(new TreePath[] { ancestor });
			for (TreePath p = path; !p.equals(ancestor); p = p.getParentPath()) {
				TreePath parent = p.getParentPath();
				Object node = parent.getLastPathComponent();
				for (int c = 0; c < model.getChildCount(node); c++) {
					TreePath sibling = parent.pathByAddingChild(model.getChild(node, c));
					if (!sibling.equals(p))
						super.addSelectionPaths(new TreePath[] { sibling });
				}
			}
		}
	}
}

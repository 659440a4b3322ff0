/*
 * Wraps another tree cell renderer and puts a three-state check box to its left. The box reflects
 * the shared check selection model: SELECTED when the path is fully selected, otherwise according
 * to whether it is partly selected. A node whose runtime class name is in the excluded set gets
 * the wrapped component alone, with no check box.
 */
package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.ui.ThreeStateCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class CheckTreeNodeRenderer extends JPanel implements TreeCellRenderer {
    private CheckTreeSelectionModel selectionModel;
    private TreeCellRenderer delegate;
    private ThreeStateCheckBox checkBox = new ThreeStateCheckBox();
    
    /**
     * Fully qualified class names, compared with each node's getClass().getName().
     */
    private Collection excludedClassNodes=new TreeSet(); 

    public CheckTreeNodeRenderer(TreeCellRenderer delegate, CheckTreeSelectionModel selectionModel, Collection classesNodesToExclude) {
        this.delegate = delegate;
        this.selectionModel = selectionModel;
        setLayout(new BorderLayout());
        setOpaque(false);
        checkBox.setOpaque(false);
        if (classesNodesToExclude!=null) {
        	excludedClassNodes.addAll(classesNodesToExclude);
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean selected, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {

        Component renderer =
            delegate.getTreeCellRendererComponent(
                tree,  value, selected, expanded, leaf, row, hasFocus);
        
        String canonicalName = value.getClass().getName();
        // One panel is reused for every cell, so the children added for the previous cell are
        // removed first.
        this.removeAll(); 
      	if (excludedClassNodes.contains(canonicalName)==false) { 

        TreePath path = tree.getPathForRow(row);
        // When the row has no path, the check box keeps the state set for the last cell drawn.
        if (path != null) {
            if (selectionModel.isPathSelected(path, true)) {
            	checkBox.setState(ThreeStateCheckBox.SELECTED);
            } else {
            	checkBox.setState(selectionModel.isPartiallySelected(path)
                ? null : ThreeStateCheckBox.NOT_SELECTED);
            }
        }
        add(checkBox, BorderLayout.WEST);
        add(renderer, BorderLayout.CENTER);
        return this;
        
 
      	}  else {
      		return renderer;
      	}     
    }
}

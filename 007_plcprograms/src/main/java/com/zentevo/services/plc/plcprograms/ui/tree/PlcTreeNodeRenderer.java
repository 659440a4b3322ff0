/*
 * Picks tree icons for PLC program nodes from the image pool by program language (ST, IL, LD, FBD,
 * SFC, otherwise an empty image), and gives every other node the folder images. Icons are stored
 * on the renderer itself and read back by later calls, so results depend on the order rows are
 * drawn: SFC nodes also switch the closed and open icons, which stay until a non-program node is
 * rendered.
 */
package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.images.ImagePool;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer for tree representing directory containing plc programs
 */
public class PlcTreeNodeRenderer extends DefaultTreeCellRenderer {

    /**
     * Leaf icon restored for non-program nodes and used when no program icon is found; while
     * hasLoaded is false it is re-read from the current leaf icon on each program node.
     */
    private Icon oldLeafIcon = null;
    private boolean hasLoaded = false;

    /**
     * Provides a component to draw the tree node with
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded,
            final boolean isLeaf, final int row, final boolean hasFocus) {

        ImageIcon icon = null;
    
        if (value instanceof PlcProgramTreeNode) {
            
     
            if (!hasLoaded) {
                oldLeafIcon = getLeafIcon();
            }
            PlcProgram prog = ((PlcProgramTreeNode)value).getPlcProgram();
            if (prog != null) {
                if (prog.isST()) {
                    icon = ImagePool.getInstance().getIcon("script.png");
                } else if (prog.isIL()) {
                    icon = ImagePool.getInstance().getIcon("il.png");
                } else if (prog.isLD()) {
                    icon = ImagePool.getInstance().getIcon("ladder.png");
                } else if(prog.isFBD()){
                    icon = ImagePool.getInstance().getIcon("fbd.png");
                } else if(prog.isSFC()){
               
                    icon = ImagePool.getInstance().getIcon("sfc.png");
                    
                    // An SFC node is never a leaf, so the tree draws it with these closed or open
                    // icons rather than the leaf icon set below.
                    setClosedIcon(ImagePool.getImage("sfc_closed.png"));
                    setOpenIcon(ImagePool.getImage("sfc_opened.png"));
                    

                } else {
                    icon = ImagePool.getInstance().getIcon("empty.png");
                }
            }
            
            // Fall back to the previous leaf icon when no icon was found
            setLeafIcon(icon == null ? oldLeafIcon : icon);
            
        } else {
            // Non-program nodes reset all three icons, undoing any SFC icons left by an earlier
            // row.
            setLeafIcon(oldLeafIcon);
            setClosedIcon(closedIconS);
            setOpenIcon(openIconS);
        }

        return super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, row, hasFocus);
    }
    
    /**
     * Loaded once at class initialization, before any instance exists, so the method above can use
     * them although they are declared later.
     */
    private static Icon closedIconS = ImagePool.getInstance().getIcon("folderclosed.png");
    private static Icon openIconS = ImagePool.getInstance().getIcon("folder.png");


     
    public void paint(final Graphics g) {
        super.paint(g);
    }

     
    // The icon getters all return the icons currently set on this renderer
    public Icon getClosedIcon() {
        return closedIcon;
    }
    public Icon getDefaultClosedIcon() {
        return closedIcon;
    }
    /**
     * Unlike the base class, these default getters track what the last call set rather than the
     * look-and-feel values.
     */
    public Icon getDefaultLeafIcon() {
        return leafIcon;
    }
    public Icon getDefaultOpenIcon() {
        return openIcon;
    }
    public Icon getLeafIcon() {
        return leafIcon;
    }
    public Icon getOpenIcon() {
        return openIcon;
    }

}

/*
 * Draws tree rows for nodes that implement TreeNodeInterface using the icon the delegate renderer
 * picks, wrapped in an IconWithBox that adds a box styled by the node's state color interface, and
 * labels the row with that interface's text. Any other value goes straight to the delegate, and
 * the delegate's own component is returned. The three boxed icons are created once and rewritten
 * on every call, so each call must set the inner icons and box settings before super draws the
 * row.
 */
package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.ui.icon.IconWithBox;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This renderer is used to diplay an icon for each tree items, decorated with a state colored box.<br>
 * Tree items must implement <CODE>TreeNodeInterface</CODE>, other items are rendered by the delegate.
 */
public class IconTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * One boxed icon per node kind, shared by every row; their inner icon and box settings keep
     * whatever the last rendered node left in them.
     */
    IconWithBox leafIcon;
    IconWithBox openedIcon;
    IconWithBox closedIcon;

    private DefaultTreeCellRenderer delegate = null;
     

    /**
     * Constructor
     * @param delegate the DefaultTreeCellRender that delegates the displays of icons.
     */
    public IconTreeCellRenderer(final DefaultTreeCellRenderer delegate) {

        this.delegate = delegate;
        // A null delegate is rejected with a RuntimeException, because both branches of
        // getTreeCellRendererComponent call it.
        if (delegate == null) {
            final String errorMessage = getClass().getName() + ": delegate must'nt be null !!"; 
            throw new RuntimeException(errorMessage);
        }
        leafIcon = new IconWithBox();
        openedIcon = new IconWithBox();
        closedIcon = new IconWithBox();
        setLeafIcon(leafIcon);
        setClosedIcon(closedIcon);
        setOpenIcon(openedIcon);
    } 

    
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded,
            final boolean leaf, final int row, final boolean hasFocus) {
    
        if (value instanceof TreeNodeInterface) {
 
            final TreeNodeInterface node = (TreeNodeInterface)value;
            // Let the delegate choose the icons, then wrap them in our boxed icons
            delegate.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // The delegate has just rendered this value, so its current leaf, open and closed
            // icons are the ones wrapped; the boxes only add the state decoration around them.
            leafIcon.setIcon(delegate.getLeafIcon());
            openedIcon.setIcon(delegate.getOpenIcon());
            closedIcon.setIcon(delegate.getClosedIcon());

            setLeafIcon(leafIcon);
            setClosedIcon(closedIcon);
            setOpenIcon(openedIcon);
            
            // Without a state color interface the boxes keep the previous node's color, width and
            // position, and the row text is "?".
            String str = "?";
            if (node.getStateColorInterface() != null) {
                final StateColorInterface sci = node.getStateColorInterface();
                
                leafIcon.setBoxColor(sci.getStateColor());
                leafIcon.setBoxWidth(sci.getStateBoxWidth());
                leafIcon.setBoxPosition(sci.getBoxPosition());

                openedIcon.setBoxColor(sci.getStateColor());
                openedIcon.setBoxWidth(sci.getStateBoxWidth());
                openedIcon.setBoxPosition(sci.getBoxPosition());

                closedIcon.setBoxColor(sci.getStateColor());
                closedIcon.setBoxWidth(sci.getStateBoxWidth());
                closedIcon.setBoxPosition(sci.getBoxPosition());

                str = sci.toString();
            }
            // Passing str instead of value makes the label show the state interface's toString.
            return super.getTreeCellRendererComponent(tree, str, sel, expanded, leaf, row, hasFocus);

        } else { 
            
            // The delegate does the renderer change
            return delegate.getTreeCellRendererComponent(tree, value, sel, expanded,leaf, row, hasFocus);
        }
    }

    
    protected boolean hasLoaded = false;
    protected Icon oldClosedIcon;
    protected Icon oldOpenIcon;
    protected Icon oldLeafIcon;
}

package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.PlcProgramContainer;

import java.util.Collection;

import javax.swing.JTree;

/**
 * Static utility class to build a <CODE>PlcProgramTree</CODE> from a set of PLC program containers.
 */
public class PlcProgramTreeBuilder {

    /**
     * Get the specified JTree
     * @param plcCtns the PLC program containers to build the tree.
     * @return the specified JTree.
     */
    public static JTree getTree(final Collection plcCtns) {

        PlcProgramTreeModel direcModel = new PlcProgramTreeModel(plcCtns);

        return getTree(direcModel);
    }

    /**
     * Get the specified JTree
     * @param direcModel the model to build the tree.
     * @return the specified JTree.
     */
    private static JTree getTree(final PlcProgramTreeModel direcModel) {
        // The model is built before the tree is created on it, so the first display already shows
        // every container folder.
        direcModel.reload();
        PlcProgramTree tree = new PlcProgramTree(direcModel);

        // Display root node
        tree.setRootVisible(true);
        
        // PlcProgramTree renderer
        tree.setCellRenderer(new PlcTreeNodeRenderer());
        
        return tree;
    }

    /**
     * Get the specified JTree
     * @param ctn PLC program container.
     * @return the specified JTree, or an empty default JTree if the container has no programs.
     */
    public static JTree getTree(final PlcProgramContainer ctn) {

        // An empty but non-null program collection still builds a PLC tree. Only a null container
        // or a null collection falls back to a JTree with Swing's default sample model.
        if (ctn != null && ctn.getPlcPrograms() != null) {
            PlcProgramTreeModel direcModel = new PlcProgramTreeModel(ctn);
            
            return getTree(direcModel);
        }
        return new JTree();
    }
}

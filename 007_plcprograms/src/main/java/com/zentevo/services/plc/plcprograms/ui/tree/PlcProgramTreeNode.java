package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.PlcProgram;

/**
 * Implements TreeNode for PLC program. 
 */
public class PlcProgramTreeNode extends PlcFolderTreeNode implements TreeNodeInterface {

    /**
     * The PLC program this tree node contains.
     */
    private PlcProgram program= null;

    /**
     * Constructor
     * @param prog the PLC program this tree node contains
     */
    public PlcProgramTreeNode(final PlcProgram prog) {
        // The program name becomes the node's user object, so prog must be non-null.
        super(prog.getName());
        program = prog;
    }

    /**
     * Returns the PLC program this tree node contains,
     * @return the PLC program this tree node contains.
     */
    public PlcProgram getPlcProgram() {
        return program;
    }

    
    
    /**
     * This node is always a leaf, even if children are added. SFCProgramTreeNode overrides this.
     */
    public boolean isLeaf() {
        return true;
    }

    /**
     * The program itself supplies the state color and box settings that IconTreeCellRenderer
     * draws.
     */
    public StateColorInterface getStateColorInterface() {
        return getPlcProgram();
    }

}

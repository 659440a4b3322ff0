/*
 * Tree node for an SFC program that, unlike its parent class, is never a leaf: construction gives
 * it three children in fixed order, a chart node, an Actions folder and a Transitions folder. The
 * model fills the folders by calling addActions and addTransitions after construction, only on the
 * node it places under a section; the second node it builds for the functional module keeps both
 * folders empty.
 */
package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.PlcProgram;

import java.util.Collection;
import java.util.Iterator;

/**
 * Implements TreeNode for SFC PLC program. 
 */
public class SFCProgramTreeNode extends PlcProgramTreeNode {

    private PlcProgramTreeNode chartNode = null;
    private PlcFolderTreeNode actionsNode = new SFCFolderTreeNode("Actions");
    private PlcFolderTreeNode transitionsNode = new SFCFolderTreeNode("Transitions");

    /**
     * Constructor
     * @param prog the PLC program this tree node contains
     * @param chart the chart program of the SFC program
     */
    public SFCProgramTreeNode(final PlcProgram prog, final PlcProgram chart) {
        super(prog);

        chartNode = new ChartProgramTreeNode (chart);
        add(chartNode);

        add(actionsNode);
        add(transitionsNode);
    }

    public void addActions(final Collection actions){

        if(actions != null){
            

            Iterator actionsIt = actions.iterator();
            while(actionsIt.hasNext()){
                
                // Each element must be a PlcProgramTreeNode or the cast throws ClassCastException;
                // a null collection adds nothing.
                PlcProgramTreeNode actionNode = (PlcProgramTreeNode) actionsIt.next();             
                actionsNode.add(actionNode);
                
            }

        }


    }

    public void addTransitions(final Collection transitions){



        if(transitions != null){
            
            
            Iterator transitionsIt = transitions.iterator();
            while(transitionsIt.hasNext()){
                
                PlcProgramTreeNode transitionNode = (PlcProgramTreeNode) transitionsIt.next(); 
                transitionsNode.add(transitionNode);
            }

        }


    }


    public boolean isLeaf() {
        return false;
    }

}

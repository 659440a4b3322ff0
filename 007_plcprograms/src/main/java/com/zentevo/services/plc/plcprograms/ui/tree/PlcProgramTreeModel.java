package com.zentevo.services.plc.plcprograms.ui.tree;

import com.zentevo.services.plc.plcprograms.Logger;
import com.zentevo.services.plc.plcprograms.LogicConf;
import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.PlcProgramContainer;
import com.zentevo.services.plc.plcprograms.PlcSection;
import com.zentevo.services.plc.plcprograms.PlcTask;
import com.zentevo.services.plc.plcprograms.parser.SFCProgramParser;
import com.zentevo.services.plc.plcprograms.variables.VariablesList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.DefaultTreeModel;

/**
 * Determines the builder for a <CODE>PlcProgramTree</CODE>.
 */
public class PlcProgramTreeModel extends DefaultTreeModel {

    /**
     * The root of the tree
     */
    private PlcFolderTreeNode genRoot = new PlcFolderTreeNode("root");

    /**
     * The PLC program container for this model's tree.
     */ 
    private PlcProgramContainer plcCtnr = null;
    /**
     * This is read only when plcCtnr is null. The collection constructor leaves plcCtnr null, so
     * reload takes the collection branch.
     */
    private Collection plcCtnrCollection = null;

    /**
     * Constructor
     * @param plcCtnr the PLC program container
     */
    public PlcProgramTreeModel(final PlcProgramContainer plcCtnr) {
        // genRoot cannot be passed to super because instance fields are initialised only after the
        // super call. It is installed right after instead.
        super(null);
        setRoot(genRoot); 
        this.plcCtnr = plcCtnr;
    }
    
    /**
     * Constructor
     * @param plcCtnr set of PLC program containers (Collection of PlcProgramContainer)
     */
    public PlcProgramTreeModel(final Collection plcCtnr) {
        super(null);
        setRoot(genRoot); 
        this.plcCtnr = null;
        plcCtnrCollection = plcCtnr;
    }
    
    /**
     * Get the main PLC program container
     * @return the main PLC program container (<CODE> PlcProgramContainer</CODE>).
     */
    public PlcProgramContainer getPlcProgramContainer() {
        return plcCtnr;
    }
    
   /**
    * Get the PLCs for this model's tree.
    * @return the PLCs for this model's tree (<CODE> Collection</CODE>).
    */
    public Collection getPlcPrograms() {

        // A copy is returned, so callers can change it without touching the container. In
        // collection mode the result is always empty.
        if (plcCtnr != null) {
            return new ArrayList(plcCtnr.getPlcPrograms());
        }
        return new ArrayList();
    }
    
    
   /**
    * Get the variables for this model's tree.
    * @return the variables for this model's tree.
    */
    public VariablesList getVariables() {
        // This requires the single-container constructor; plcCtnr is null in collection mode.
        return plcCtnr.getVariables();
    }
    
   /**
    * Get the UNSUPPORTED variables for this model's tree.
    * @return the UNSUPPORTED variables for this model's tree.
    */
    public VariablesList getUnsupportedVariables() {
        return plcCtnr.getUnsupportedVariables();
    }

   /**
    * Get the functionnal program blocks for this model's tree.
    * @return the functionnal program blocks for this model's tree.
    */
    public Map getFunctionBlocks() {
        return plcCtnr.getFunctionBlocks();
    }

    
   /**
    * Remove a tree node
    * @param node the node to remove
    */
    public void remove(final PlcProgramTreeNode node) {
        // This only acts in single-container mode. The program is also dropped from the
        // container's own collection, so a later reload does not bring it back.
        if (node != null && plcCtnr != null) {
            plcCtnr.getPlcPrograms().remove(node.getPlcProgram());
            removeNodeFromParent(node);
            nodeStructureChanged(node.getParent());
        }
    }

    /**
     * Build the tree.
     */
    public void reload() {
        boolean isNoProgram = false;
        // Clearing first makes reload repeatable. Without it, each call would append another copy
        // of every container folder.
        genRoot.removeAllChildren();
        
        
        if (plcCtnr != null) {
            // This is computed before addPlcPrograms. A container with no programs still gets its
            // folders; it only triggers a warning.
            isNoProgram = plcCtnr.getPlcPrograms() == null || plcCtnr.getPlcPrograms().size() <= 0;
            addPlcPrograms(plcCtnr);
            if (isNoProgram) { 
                
                if (Logger.isWarnActive()) {
                    Logger.warnToConsole("NO PROGRAMS IN FILE " + plcCtnr.getName());
                }
                // The flag is reset after the per-container warning. This way "NO PROGRAMS IN ANY
                // FILE" is reached only when neither a container nor a collection was given.
                isNoProgram = false; 
            }
        } else if (plcCtnrCollection != null) {
            // Adds the PLC programs of all our plc programs containers, each within a separate folder.
            for (Iterator it = plcCtnrCollection.iterator(); it.hasNext();) {
                Object obj = it.next();
                // Elements that are not PlcProgramContainer are skipped without a warning.
                if (obj instanceof PlcProgramContainer) {
                    PlcProgramContainer ctnr = (PlcProgramContainer)obj;
                    isNoProgram = ctnr.getPlcPrograms() == null || ctnr.getPlcPrograms().size() <= 0;
                    addPlcPrograms(ctnr);
                    if (isNoProgram) { 
                        if (Logger.isWarnActive()) {
                            Logger.warnToConsole("NO PROGRAMS IN FILE " + ctnr.getName());
                        }
                        isNoProgram = false; 
                    }
                }
            }
        } else {
            isNoProgram = true; 
        }
        if (isNoProgram && Logger.isWarnActive()) {
            Logger.warnToConsole("NO PROGRAMS IN ANY FILE ");
        }
        // This notifies listeners that the structure under the root changed, so the view rebuilds
        // from the new children.
        super.reload();
    }

    
    /**
     * Adds one FmPlcFolderTreeNode for node under curTreeNode, then recursively one for each child
     * under it. All created nodes are returned keyed by fmId. A null node gives an empty map; with
     * a duplicate fmId, the node added later wins.
     */
    private Map buildFunctionnalSubTree(final LogicConf.FuncModule node, final PlcFolderTreeNode curTreeNode) {
        
        Map mapOfNodes = new TreeMap();
        
        if (node != null) {

            FmPlcFolderTreeNode fmTreeNode = new FmPlcFolderTreeNode(node.name);
            curTreeNode.add(fmTreeNode);
            
            // Index tree nodes with the FMId of the module they correspond to.
            mapOfNodes.put(node.fmId, fmTreeNode);

            List childs = node.childs;
            if (childs != null) {
                Iterator it = childs.iterator();
                while (it.hasNext()) {
                    LogicConf.FuncModule fm = (LogicConf.FuncModule)it.next();
                    
                    mapOfNodes.putAll(buildFunctionnalSubTree(fm, fmTreeNode));
                }
            }
        } 
        return mapOfNodes;
    }
    
    /**
     * Add all the PLC Programs of a container to this model's tree model and
     * build the tree correpspondings to the tree's model structure.
     * The tree model structure is first built into the tree node container sent
     * as a parameter.
     * @param ctn the container to add to this model's tree model
     */
    private void addPlcPrograms(final PlcProgramContainer ctn) {
        if (ctn == null) {
            return;
        }
        
        
        // Each container gets one folder, named after it, directly under the root.
        PlcFolderTreeNode lvl0 = new PlcFolderTreeNode(ctn.getName());
        genRoot.add(lvl0);
        
        /*
         * Build "filesystem" like folders trees
         */
        PlcFolderTreeNode filesystemLvl1 = new PlcFolderTreeNode(new PlcTask("Task","Task"));
        PlcFolderTreeNode filesystemLvl2Evts = new PlcFolderTreeNode(new PlcTask("Events","Events"));
        PlcFolderTreeNode filesystemLvl3Evts = new PlcFolderTreeNode(new PlcSection("Evt","Events"));
        PlcFolderTreeNode filesystemLvl3Ticks = new PlcFolderTreeNode(new PlcSection("Timer", "Events"));
        LogicConf.FuncModule rootNode = null;
        // Without LogicConf data for this container, rootNode stays null, so no functional subtree
        // or FMId entries are created.
        if (LogicConf.isInit(ctn.getName())) {
            rootNode = LogicConf.getRootFuncModule(ctn.getName());
        }
        // This is added before "Logical View", so the functional tree is the container's first
        // child.
        Map mapOfNodes = buildFunctionnalSubTree(rootNode, lvl0);

        /*
         * Build the "logical" folders trees
         */
        PlcFolderTreeNode logicalnsystemLvl0 = new PlcFolderTreeNode("Logical View");
        lvl0.add(logicalnsystemLvl0);
        
        // mapOfMaps maps a task to a map from section to section folder; mapOfTasks maps a task to
        // its task folder. These are TreeMaps without a comparator, so PlcTask and PlcSection keys
        // must be Comparable.
        Map mapOfMaps = new TreeMap();
        Map mapOfTasks = new TreeMap();
        logicalnsystemLvl0.add(filesystemLvl1);
        logicalnsystemLvl0.add(filesystemLvl2Evts);
        // The Events task and its Timer and Evt sections are registered up front. A program whose
        // task and section compare equal to these reuses the nodes instead of creating new
        // folders.
        mapOfTasks.put(filesystemLvl2Evts.getUserObject(), filesystemLvl2Evts);
        filesystemLvl2Evts.add(filesystemLvl3Ticks);
        filesystemLvl2Evts.add(filesystemLvl3Evts);
        Map mapOfSections = new TreeMap();
        mapOfSections.put(filesystemLvl3Ticks.getUserObject(), filesystemLvl3Ticks);
        mapOfSections.put(filesystemLvl3Evts.getUserObject(), filesystemLvl3Evts);
        mapOfMaps.put(filesystemLvl2Evts.getUserObject(), mapOfSections);

        
        Collection coll = ctn.getPlcPrograms();
        if (coll != null) {
            // For each plc program ...
            for (Iterator it = coll.iterator(); it.hasNext();) {
                PlcProgram plcProg = (PlcProgram) it.next();
                final PlcTask task = plcProg.getTask();
                // ...get correspondings nodes in the tree.
                Map mapOfNodesSection = (Map)mapOfMaps.get(task);
                // The first program seen for a task creates that task's folder and its section
                // map.
                if (mapOfNodesSection == null) {
                    mapOfNodesSection = new TreeMap();
                    
                    PlcFolderTreeNode nl3 = new PlcFolderTreeNode(plcProg.getTask());
                    mapOfMaps.put(task, mapOfNodesSection);
                    mapOfTasks.put(task, nl3);

                    // Non event tasks get a "section" and a "SR" folder and are placed under the "Task" folder
                    if (!plcProg.getSection().isEvent()) {
                        // These sections are built from the task id, so a program whose section
                        // compares equal to one of them is placed in that folder.
                        final PlcSection ps1 = new PlcSection("section", task.getId());
                        final PlcSection ps2 = new PlcSection("SR", task.getId());
                        final PlcFolderTreeNode secz = new PlcFolderTreeNode(ps1);
                        final PlcFolderTreeNode lvl4Secz = new PlcFolderTreeNode(ps2);
                        nl3.add(secz);
                        nl3.add(lvl4Secz);
                        mapOfNodesSection.put(ps1, secz);
                        mapOfNodesSection.put(ps2, lvl4Secz);
                        
                        filesystemLvl1.add(nl3);
                    }
                }

                // ..The section
                final PlcSection sect = plcProg.getSection();
                PlcFolderTreeNode lvl5 = (PlcFolderTreeNode)mapOfNodesSection.get(sect);
                // Any other section gets its own folder under the task folder, created on first
                // use.
                if (lvl5 == null) {
                    lvl5 = new PlcFolderTreeNode(plcProg.getSection());
                    mapOfNodesSection.put(sect, lvl5);
                    PlcFolderTreeNode lvl = (PlcFolderTreeNode)mapOfTasks.get(task);
                    lvl.add(lvl5);
                }
                
                // Create and add the tree node corresponding to our plc program
                PlcProgramTreeNode lvl6 = null;
                // A tree node has only one parent, so a second node is built for the functional
                // tree. For SFC programs, that copy gets only the chart, without actions and
                // transitions.
                PlcProgramTreeNode lvl6SFC = null;
                
                if (plcProg.isSFC()) {
                    SFCProgramParser parser = new SFCProgramParser(plcProg.getXmlCode(), ctn);
             
                    lvl6 = new SFCProgramTreeNode(plcProg, parser.getChartProgram());
                    ((SFCProgramTreeNode)lvl6).addActions(parser.getActionsNode());
                    ((SFCProgramTreeNode)lvl6).addTransitions(parser.getTransitionNode());
                    
                    lvl6SFC = new SFCProgramTreeNode(plcProg, parser.getChartProgram());

                } else {
                    lvl6 = new PlcProgramTreeNode(plcProg);
                    lvl6SFC = new PlcProgramTreeNode(plcProg);
                }
                
                lvl5.add(lvl6);
                // And add a second node under the functional module the program belongs to
            
                Map desc = LogicConf.getPlcProgramDesc(ctn.getName(), plcProg);
                String FMId = desc == null ? null : (String)desc.get("FMId");
                // Programs without an FMId (or not in the logical configuration, as the event
                // sections) appear only under "Logical View".
                if (FMId != null) {
                    PlcFolderTreeNode fmTreeNode = (PlcFolderTreeNode)mapOfNodes.get(FMId);
                    fmTreeNode.add(lvl6SFC);
                }
            }
        }
    }
}

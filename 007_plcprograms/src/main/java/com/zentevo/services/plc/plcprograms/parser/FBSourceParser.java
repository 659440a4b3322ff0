/*
 * Builds a FunctionBlock type definition, with numbered input, output and in-out pins, from an
 * FBSource XML element. The string overload parses the XML, takes the first FBSource element and
 * calls the node overload, turning any exception into a message on standard error and a null
 * result. For a non-null declaration, the node overload adds EN and ENO at position 0 and then
 * fixed pins for a few known type names. Finally it reads each variables element under the
 * parameter groups and places it at the position given by its PositionPin attribute.
 */
package com.zentevo.services.plc.plcprograms.parser;

import com.zentevo.services.plc.plcprograms.FunctionBlock;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Create an object that represents a function block via
 * an xml description. This description is the code of
 * the function block.
 */

public class FBSourceParser {
    

    /**
     * Fixed pins for ALRM_DIA: inputs COND1 at 1 and COND0 at 2, output ERROR at 1, all EBOOL; a
     * null block is ignored. Pins declared in the XML are added after these, at whatever positions
     * they name.
     */
    private static void createAlrmDiaPins(FunctionBlock fb) {
        
        if(fb!=null) {
                
            String fbTypeName = fb.getTypeName();

            fb.addInput(1, Variable.getVariable(fbTypeName, "COND1", "EBOOL"));
            fb.addInput(2, Variable.getVariable(fbTypeName, "COND0", "EBOOL"));
            
            fb.addOutput(1, Variable.getVariable(fbTypeName, "ERROR", "EBOOL"));           
        }
    }
    

    /**
     * Shared by TON and ALRM_TP: IN and PT go to input positions 1 and 2, and Q and ET to output
     * positions 1 and 2.
     */
    public static void createTPTONPins(FunctionBlock fb) {

        if(fb!=null) {
                
            String fbTypeName = fb.getTypeName();

            fb.addInput(1, Variable.getVariable(fbTypeName, "IN", "EBOOL"));
            fb.addInput(2, Variable.getVariable(fbTypeName, "PT", "TIME"));
            
            fb.addOutput(1, Variable.getVariable(fbTypeName, "Q", "EBOOL"));      
            fb.addOutput(2, Variable.getVariable(fbTypeName, "ET", "TIME"));
        }        
    }
    
    
    /**
     * Unlike the other fixed sets, these RS pins are typed BOOL rather than EBOOL.
     */
    public static void createRSPins(FunctionBlock fb) {
        
        if(fb!=null) {
            
            //S     BOOL    INPUT   Set Input
            //R1    BOOL    INPUT   Reset Input
            //Q1    BOOL    OUTPUT  Output
            
            String fbTypeName = fb.getTypeName();

            fb.addInput(1, Variable.getVariable(fbTypeName, "S", "BOOL"));
            fb.addInput(2, Variable.getVariable(fbTypeName, "R1", "BOOL"));
            
            fb.addOutput(1, Variable.getVariable(fbTypeName, "Q1", "BOOL"));  
        }
    }


    /**
     * Only the first FBSource element is used. The result is null for unparsable XML, when no
     * FBSource exists, or when the node overload throws, for example when nameOfFBType is absent
     * and getNamedItem returns null.
     */
    public static FunctionBlock parse(String mleCode) {
        Document doc;
        FunctionBlock ret = null;
        int start = 0;
        int end = 0;
        
        doc = ParserUtils.getXmlDocument(mleCode);
        
        if(doc==null)
            return null;
        
        String FB_SOURCE = "FBSource";        
        NodeList fbSource = doc.getElementsByTagName(FB_SOURCE);
    
        // if no function block detected --> exit
        if(fbSource==null || fbSource.getLength()<=0)
            return ret;
        
        // parse specified function block if any
        if(fbSource!=null && fbSource.getLength()>0) {

            Node fbDeclaration = fbSource.item(0);
                    
            try {
                ret = parse(fbDeclaration);
                
            } catch (Exception e) {
                // The whole XML text is printed with the message, while the exception itself is
                // discarded.
                System.err.println("[FBSourceParser] Error parsing FBSource : " + mleCode);
            }
        }
        return ret;
    }
     
    
    /**
     * Throws instead of returning null when a declaration is incomplete. Examples are a variables
     * element without name or typeName, an attribute element without a name, or a PositionPin
     * value Integer.parseInt rejects. A null node yields null.
     */
    public static FunctionBlock parse(Node fbDeclaration) throws Exception {

        FunctionBlock ret = null;
        
        final String INPUT_PARAMETERS = "inputParameters";
        final String OUTPUT_PARAMETERS = "outputParameters";
        final String INOUT_PARAMETERS = "inOutParameters";
            
            if(fbDeclaration!=null) {
            
            String fbTypeName = fbDeclaration.getAttributes().getNamedItem("nameOfFBType").getNodeValue();
            
            // Besides the type name, the block receives ParserUtils' string form of its own
            // declaration node.
            ret = new FunctionBlock(fbTypeName, ParserUtils.getStringRepresentation(fbDeclaration));
            
            // enable and enable output have no name.. add specific 'hardcoded' pins
            ret.addInput(0, Variable.getVariable(fbTypeName, "EN", "BOOL"));
            ret.addOutput(0, Variable.getVariable(fbTypeName, "ENO", "BOOL"));
            
            
            if("ALRM_DIA".equals(fbTypeName))
                createAlrmDiaPins(ret);
            else if("TON".equals(fbTypeName) || "ALRM_TP".equals(fbTypeName))
                createTPTONPins(ret);
            else if("RS".equals(fbTypeName))
                createRSPins(ret);
                        
            // Each child of the declaration is treated as a parameter group. Its element name
            // decides below whether its variables become inputs, outputs or in-outs, and a group
            // with any other name adds nothing.
            NodeList inputList = fbDeclaration.getChildNodes();
            
            // parse the pins and their descriptions
            for(int j=0; inputList!=null && j<inputList.getLength(); j++) {
                
                Node currentInputNode = inputList.item(j);
                
                NodeList variables = currentInputNode.getChildNodes();
                    
                for(int i=0; variables!=null && i<variables.getLength(); i++) {
                    
                    Node currentNode = variables.item(i);
                    
                    if(currentNode.getNodeName().equals("variables")) {
                    
                        NamedNodeMap attributes = currentNode.getAttributes();

                        Node name = null;
                        String pinName = null;

                        Node type = null;
                        String pinType = null;

                        String positionPin = null;
                    
                        name = attributes.getNamedItem("name");
                        pinName = name.getNodeValue();
                        
                        type = attributes.getNamedItem("typeName");
                        pinType = type.getNodeValue();

                        /// get the PositionPin value
                        for(int k=0; k<currentNode.getChildNodes().getLength(); k++) {
                            // Because the loop stops at the first attribute element whatever its
                            // name, a PositionPin placed after another attribute is missed and the
                            // variable is skipped.
                            Node currentPositionGroup = currentNode.getChildNodes().item(k);
                            
                            if(currentPositionGroup.getNodeName().equals("attribute") ) {
                                    
                                    if(currentPositionGroup.getAttributes().getNamedItem("name").getNodeValue().equals("PositionPin")) {
                                    
                                    Node nodei = currentPositionGroup.getAttributes().getNamedItem("value");
                                    if(nodei!=null) {
                                        positionPin = nodei.getNodeValue();
                                    }
                                }
                                // only the first attribute is examined
                                break;
                            }
                        }
                        
                        // A variable without a PositionPin is never added. Example: variables
                        // name="IN1" typeName="INT" containing attribute name="PositionPin"
                        // value="3", inside inputParameters, becomes input 3 of this type.
                        if(positionPin!=null) {
                            if(inputList.item(j).getNodeName().equals(INPUT_PARAMETERS))
                                ret.addInput(Integer.parseInt(positionPin), Variable.getVariable(fbTypeName, pinName, pinType));
                            else if(inputList.item(j).getNodeName().equals(OUTPUT_PARAMETERS))
                                ret.addOutput(Integer.parseInt(positionPin), Variable.getVariable(fbTypeName, pinName, pinType));
                            else if(inputList.item(j).getNodeName().equals(INOUT_PARAMETERS))
                                ret.addInOut(Integer.parseInt(positionPin), Variable.getVariable(fbTypeName, pinName, pinType));
                        }                                                                             
                    }                              
                }
            }        
            }       
            
            return ret;
        }        
}

/*
 * Builds a FunctionBlockInstance from an FFBBlock XML element, linking it to the FunctionBlock
 * definition that the map holds under the element's typeName. The string overload parses the XML,
 * uses the first FFBBlock element and reduces any exception to a message on standard error and
 * null. The node overload reads instanceName and walks the descriptionFFB children. Each
 * inputVariable and outputVariable there becomes a pin, whose type is set from the definition's
 * pin of the same name when such a pin exists.
 */
package com.zentevo.services.plc.plcprograms.parser;

import com.schneiderautomation.dt.DT;
import com.zentevo.services.plc.plcprograms.FunctionBlock;
import com.zentevo.services.plc.plcprograms.FunctionBlockInstance;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Create a function block instance via the xml description
 * of an FFBBlock.
 */

public class FFBBlockParser {
       
    
    /**
     * fbDefinitions maps type names to FunctionBlock definitions and may be null. In that case the
     * instance gets no definition and every pin keeps the default type.
     */
    public static FunctionBlockInstance parse(String mleCode, Map fbDefinitions) {
        Document doc;
        FunctionBlockInstance ret = null;
        int start = 0;
        int end = 0;
        
        doc = ParserUtils.getXmlDocument(mleCode);
        
        if(doc==null)
            return null;
        
        String FB_SOURCE = "FFBBlock";

        NodeList fbSource = null;
    
        fbSource = doc.getElementsByTagName(FB_SOURCE);
        
        // if no function block detected --> exit
        if(fbSource==null || fbSource.getLength()<=0)
            return ret;
        
        // parse specified function block if any
        if(fbSource!=null && fbSource.getLength()>0) {

            Node fbDeclaration = fbSource.item(0);
                    
            try {
                ret = parse(fbDeclaration, fbDefinitions);
                
            } catch (Exception e) {
                System.err.println("[FFBBlockParser] Error parsing FBBlock : " + mleCode);
            }
        }
        return ret;
    }   
    
    
    public static FunctionBlockInstance parse(Node fbDeclaration, Map fbDefinitions) throws Exception {
        FunctionBlockInstance ret = null;

        // A null node, or one with any other name, yields null. Missing typeName or instanceName
        // attributes throw NullPointerException to the caller.
        if(fbDeclaration!=null && "FFBBlock".equals(fbDeclaration.getNodeName())) {
            // read the FB type name and the name of the FB instance
            String fbtype =  fbDeclaration.getAttributes().getNamedItem("typeName").getNodeValue();
           
            FunctionBlock fb = null;           
            if(fbDefinitions!=null) {
                // A type absent from the map leaves fb null, and that null is passed to the
                // instance. A map value of another class would throw ClassCastException here.
                fb = (FunctionBlock) fbDefinitions.get(fbtype);
            }
            String objectName = fbDeclaration.getAttributes().getNamedItem("instanceName").getNodeValue();
        
            ret = new FunctionBlockInstance(fb, objectName, fbtype, ParserUtils.getStringRepresentation(fbDeclaration));
            
            NodeList childList = fbDeclaration.getChildNodes();
            
            for(int k=0; childList!=null && k<childList.getLength(); k++) {
                
                Node descriptionNode = childList.item(k);
                
                if(descriptionNode.getNodeName().equals("descriptionFFB")) {
                    
            NodeList inputList = descriptionNode.getChildNodes();
           
            // The counters are reset for each descriptionFFB child, so pins from separate
            // descriptions start numbering from the same positions.
            int currentInputPosition = 0;
            int currentOutputPosition = 0;
            if(fb!=null) {
                // Pins numbered here start just after the definition's highest position. With a
                // maximum input position of 2, the first inputVariable is offered position 3.
                // Without a definition both counters start at 0.
                currentInputPosition = fb.getMaxInputPosition()+1;
                currentOutputPosition = fb.getMaxOutputPosition()+1;
            }
            
            // Every pin starts with this type name. It is replaced only when getVariableType finds
            // a matching pin in the definition.
            String defaultDataType = DT.toName((short) 1);
             
            // parse the pins and their descriptions
            for(int j=0; inputList!=null && j<inputList.getLength(); j++) {
                
                Node currentInputNode = inputList.item(j);
                
                if(currentInputNode.getNodeName().equals("inputVariable") || currentInputNode.getNodeName().equals("outputVariable")) {
                    
                    NamedNodeMap attributes = currentInputNode.getAttributes();

                    Node formalParameter = null;
                    String formalParameterName = null;

                    Node effectiveParameter = null;
                    String effectiveParameterName = null;
                        
                    Node invertedPinNode = null;
                    boolean invertedPin = false;
                    
                    formalParameter = attributes.getNamedItem("formalParameter");
                    if(formalParameter!=null)
                        formalParameterName = formalParameter.getNodeValue();
                        
                    effectiveParameter = attributes.getNamedItem("effectiveParameter");
                    if(effectiveParameter!=null)
                        effectiveParameterName = effectiveParameter.getNodeValue();
                             
                    invertedPinNode = attributes.getNamedItem("invertedPin");
                    if(invertedPinNode!=null) {
                        try {
                            // Only the text "true", in any case, marks the pin inverted; any other
                            // value or a missing attribute leaves it false.
                            invertedPin = "true".equalsIgnoreCase(invertedPinNode.getNodeValue());
                        } catch(Exception e) {
                            invertedPin = false;
                        }
                    }
                        
                    // Entries without a formalParameter are skipped. The effective parameter is
                    // passed to setParamName even when it is null.
                    if(formalParameterName!=null) {
                        
                        // Unlike FBSourceParser, the pin is created under the instance name rather
                        // than the type name.
                        Variable fbPin = Variable.getVariable(ret.getInstanceName(), formalParameterName, defaultDataType);
                        fbPin.setParamName(effectiveParameterName);
                        fbPin.setInvertedPin(invertedPin);
                        
                        int position = -1;
                        
                        boolean isInput = false;
                      
                        if(inputList.item(j).getNodeName().equals("inputVariable")) {
                            isInput = true;
                            // The value addInput returns replaces the counter, so the next
                            // inputVariable is placed from it. Outputs keep their own counter and
                            // update it the same way.
                            currentInputPosition = ret.addInput(currentInputPosition, fbPin);                       
                        } else if(inputList.item(j).getNodeName().equals("outputVariable")) {
                            int currentOutputPositionTemp = currentOutputPosition;
                            currentOutputPosition = ret.addOutput(currentOutputPosition, fbPin);
                        }
                        
                        // isInput is true only for inputVariable, so output pins are looked up
                        // among the definition's outputs by the same formal name.
                        String realPinType = getVariableType(fb, formalParameterName, isInput);
                        
                        if(realPinType!=null)
                            fbPin.setType(realPinType);
                    }                       
                }
            }        
                }
            }
        }       
        
        return ret;
    }


    /**
     * Returns the type of the definition's pin named pinName, searching the inputs or the outputs
     * according to isInput. It returns null when there is no definition or no such pin, and the
     * default type then stays.
     */
    private static String getVariableType(FunctionBlock fb, String pinName, boolean isInput) {
        
        if(fb!=null) {
            
            Variable baseFb = null;
            int fbList = -1;
            String fbTypeName = null;
            
            Variable realVariable;
            if(isInput) {
                realVariable = fb.getInputVariableByName(pinName);
            } else {
                realVariable = fb.getOutputVariableByName(pinName);
            }
            
            if(realVariable!=null) {
                return realVariable.getType();
            } else {
                return null;
            }    
        } else {
            return null;
        }
    }

}

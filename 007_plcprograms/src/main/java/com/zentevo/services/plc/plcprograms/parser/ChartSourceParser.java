/*
 * Builds a CellModel for a sequential function chart from the program's XML. It takes the first
 * chartSource element, finds its first networkSFC child, and sends each child of that network to a
 * SourceParser helper chosen by element name; SourceParser.parseVariables then completes the model
 * from the whole document. Only unparsable XML gives null. With no chartSource element an empty
 * model is still created and variables are still parsed.
 */
package com.zentevo.services.plc.plcprograms.parser;

import com.zentevo.services.plc.plcprograms.CellModel;
import com.zentevo.services.plc.plcprograms.PlcProgram;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Create a visual model in the cellModel format via an mle description.
 * This Parser support the sfc source code.
 */

public class ChartSourceParser extends SourceParser {

    
    public ChartSourceParser() {
    }
    

    public static CellModel parse(PlcProgram program, String signature, String plcPrefix, Map functionBlocks, int codeMode) {
        Document doc = ParserUtils.getXmlDocument(program.getXmlCode());
        CellModel ret = null;
        
        int offsetMiniXPosition = 0;
        int sizeOffset = 0;

        if(doc==null)
            return null;
        
        NodeList nodes = doc.getElementsByTagName("chartSource");
        
        if(nodes==null)
            return null;

        // The first constructor argument is 0 here, while the FBD and LD parsers derive theirs
        // from an nbColumns attribute.
        ret = new CellModel(0, signature, plcPrefix, functionBlocks, codeMode);
        
        Node parCell = null;
        
        if(nodes!=null && nodes.getLength()>0) {

            NodeList chartList = nodes.item(0).getChildNodes();

            if(chartList!=null) {
                
                for(int i=0;chartList!=null && i<chartList.getLength();i++) {
                    if(chartList.item(i).getNodeName().equals("networkSFC")) {
                    
                        NodeList list = chartList.item(i).getChildNodes();  
                        
                        // sizeOffset is threaded through the insertCell calls, each one receiving
                        // the value the previous one returned. Text boxes, branches and joints
                        // leave it unchanged, and links receive the child index j rather than the
                        // offset.
                        for(int j=0;j < list.getLength();j++) {                        
                            
                            Node currentChild = list.item(j);                      
                            // Every child name not tested below, other than textBox, the four
                            // branch or joint names and linkSFC, is handed to insertCell.
                            if(currentChild.getNodeName().equals("textBox"))
                                SourceParser.addTextBox(currentChild, ret);
                            else if(currentChild.getNodeName().equals("altBranch") || currentChild.getNodeName().equals("parBranch") || currentChild.getNodeName().equals("altJoint") || currentChild.getNodeName().equals("parJoint"))
                                SourceParser.addBranchOrJoin(currentChild, ret);
                            else if(currentChild.getNodeName().equals("linkSFC"))
                                SourceParser.insertLinkFB(currentChild, j, ret);
                            else
                                sizeOffset = SourceParser.insertCell(currentChild, sizeOffset, ret);    
                        }               
                    // Only the first networkSFC is read; any later networks in the same
                    // chartSource are ignored.
                    break;
                    }   
                }                                   
            }
        }        
        SourceParser.parseVariables(program, doc, ret);
        return ret;
    }

}

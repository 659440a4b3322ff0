/*
 * Builds a CellModel for a function block diagram from the program's XML. It returns null when the
 * XML cannot be parsed or holds no FBDSource element. Otherwise it reads the column count from the
 * first FBDSource and walks its first networkFBD child. Blocks, jumps and labels go to insertCell,
 * links to insertLinkFB and text boxes to addTextBox, and SourceParser.parseVariables then
 * completes the model.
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
 * This Parser support the FBD source code.
 */

public class FBDSourceParser extends SourceParser {


    public FBDSourceParser() {
    }
    

    public static CellModel parse(PlcProgram program, String signature, String plcPrefix, Map functionBlocks, int codeMode) {

        Document doc = ParserUtils.getXmlDocument(program.getXmlCode());
        CellModel ret = null;
        
        int offsetMiniXPosition = 0;
        int sizeOffset = 0;

        if(doc==null)
            return null;
        
        NodeList nodes = doc.getElementsByTagName("FBDSource");
        
        if(nodes==null || nodes.getLength()==0)
            return null;

        Node nbColumns = nodes.item(0).getAttributes().getNamedItem("nbColumns");
        
        // A missing nbColumns attribute leaves the default of 4 columns. A value that is not an
        // integer makes Integer.valueOf throw NumberFormatException, which is not caught here.
        int numberOfColumns =  4;
        
        if(nbColumns!=null) {
            String nbColumnStr = nbColumns!=null?nbColumns.getNodeValue():"4";
            numberOfColumns =  Integer.valueOf(nbColumnStr);
        }
        
        
        // The model is sized at ten times the column count, for example nbColumns="6" gives 60,
        // whereas the LD parser passes the count unchanged.
        ret = new CellModel(numberOfColumns * 10, signature, plcPrefix, functionBlocks, codeMode);
        
        Node parCell = null;
        
        if(nodes!=null && nodes.getLength()>0) {

            NodeList chartList = nodes.item(0).getChildNodes();

            if(chartList!=null && chartList.getLength()>0) {
                
                for(int i=0;chartList!=null && i<chartList.getLength();i++) {
                    if(chartList.item(i).getNodeName().equals("networkFBD")) {
                    
                        NodeList list = chartList.item(i).getChildNodes();  
                        
                        for(int j=0;j < list.getLength();j++) {                        
                            
                            Node currentChild = list.item(j);                      
                            if(currentChild.getNodeName().equals("FFBBlock") || currentChild.getNodeName().equals("jumpObject") || currentChild.getNodeName().equals("labelObject"))
                                sizeOffset = SourceParser.insertCell(currentChild, sizeOffset, ret);
                            else if(currentChild.getNodeName().equals("linkFB")) {
                                // Links receive the current sizeOffset, that is the value returned
                                // by the last insertCell before them in document order.
                                SourceParser.insertLinkFB(currentChild, sizeOffset, ret);  
                            } else if(currentChild.getNodeName().equals("textBox"))
                                SourceParser.addTextBox(currentChild, ret);
                        }
                    // Only the first networkFBD is read, and children with names other than those
                    // tested above are skipped.
                    break;
                    }   
                }
            }
        }        
        SourceParser.parseVariables(program, doc, ret);
        return ret;
    }
}

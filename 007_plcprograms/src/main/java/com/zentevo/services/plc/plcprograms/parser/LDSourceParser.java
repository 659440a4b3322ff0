/*
 * Builds a CellModel for a ladder diagram from the program's XML. It returns null when the XML
 * cannot be parsed, holds no LDSource element, or the first LDSource lacks nbColumns. Otherwise it
 * sizes the model by that column count and walks the first networkLD child. Each typeLine row is
 * laid out with insertLadderLine, and links and text boxes are added, before
 * SourceParser.parseVariables completes the model from the whole document.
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
 * This Parser support the ld source code.
 */

public class LDSourceParser extends SourceParser {


    /**
     * Element name of one ladder row inside networkLD; the row's own child nodes are the row's
     * content.
     */
    private static final String ROW = "typeLine";
    
    public LDSourceParser() {
    }
    

    public static CellModel parse(PlcProgram program, String signature, String plcPrefix, Map functionBlocks, int codeMode) {
        Document doc = ParserUtils.getXmlDocument(program.getXmlCode());
        CellModel ret = null;
        
        int offsetMiniXPosition = 0;
        int sizeOffset = 0;

        if(doc==null)
            return null;
        
        NodeList nodes = doc.getElementsByTagName("LDSource");
        
        if(nodes==null || nodes.getLength()==0)
            return null;

        Node nbColumns = nodes.item(0).getAttributes().getNamedItem("nbColumns");
        
        if(nbColumns==null)
            return null;
        
        String nbColumnStr = nbColumns.getNodeValue();
        
        // A non-integer nbColumns makes Integer.valueOf throw NumberFormatException out of parse.
        // The count reaches CellModel unchanged, for example nbColumns="11" gives 11.
        int numberOfColumns =  Integer.valueOf(nbColumnStr);
        
        
        ret = new CellModel(numberOfColumns, signature, plcPrefix, functionBlocks, codeMode);
        
        
        Node parCell = null;
        
        if(nodes!=null && nodes.getLength()>0) {

            NodeList chartList = nodes.item(0).getChildNodes();

            if(chartList!=null && chartList.getLength()>0) {
                
                for(int i=0;chartList!=null && i<chartList.getLength();i++) {
                    if(chartList.item(i).getNodeName().equals("networkLD")) {
                    
                        NodeList list = chartList.item(i).getChildNodes();  
                        
                        for(int j=0;j < list.getLength();j++) {                           
                              
                            Node currentChild = list.item(j);
                            
                            if(currentChild.getNodeName().equals(ROW)) {
                                // The offset returned for one row is fed to the next row and to
                                // later links, so rows are laid out one after another in document
                                // order.
                                sizeOffset = SourceParser.insertLadderLine(currentChild.getChildNodes(), sizeOffset, ret);
                            } else if(currentChild.getNodeName().equals("linkFB")) {
                                // A link receives the offset accumulated by the rows that precede
                                // it in the network.
                                SourceParser.insertLinkFB(currentChild, sizeOffset, ret);
                            } else if(currentChild.getNodeName().equals("textBox")) {
                                SourceParser.addTextBox(currentChild, ret);
                            }
                        }                        
                    // Only the first networkLD is read, and children other than rows, links and
                    // text boxes are ignored.
                    break;  
                    }
                }            
            }
        }        
        SourceParser.parseVariables(program, doc, ret);
        return ret;
    }


}

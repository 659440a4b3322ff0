package com.zentevo.services.plc.plcprograms.parser;

import com.zentevo.services.plc.plcprograms.PlcProgram;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The source parser for simple programs.
 * 
 *  
 *
 */
public class ProgramSourceParser extends SourceParser {
    
	/**
	 * Get the script as lines of code.
	 * @param plcProgram the program
	 * @return the script, or the XML code of the program if no script can be extracted.
	 */
    public static String getScript( PlcProgram plcProgram ) {
        // A null document falls through to returning the raw XML.
        Document doc = ParserUtils.getXmlDocument( plcProgram.getXmlCode() );
        
        if( doc != null ) {            	
            try {
            	
            	// parse the variables.
            	Collection variables = parseVariables( plcProgram, doc, null );
            	plcProgram.addVariables( variables );
            	
            	// get its script 
            	NodeList nl = null;
            	String scriptName = null;
            	if( plcProgram.isST() ) {
		        	scriptName = "STSource";
            	}
            	// Checked after ST, so a program that reports both types reads "ILSource".
            	if( plcProgram.isIL() ) {
		        	scriptName = "ILSource";
            	}

            	if( scriptName != null) {
	            	nl = doc.getElementsByTagName( scriptName );
		            if( nl != null && nl.getLength() >0 ) {
		                    // Only the first element with that tag is used.
		                    Node nScript = nl.item( 0 );
		                    // Only the first child's value is taken, so the script must be a
		                    // single text or CDATA node.
		                    Node last = nScript.getFirstChild();
		                    if( last != null ) {
		                    	String script = last.getNodeValue();
		                    	// add 8 spaces instead of tabs
		                    	script = script.replaceAll( "\t", "        " );
		                    	return script;
		                    }
		            }
            	}
            }catch ( Exception e ) {
                e.printStackTrace();
            }
           
        }

        // Fallback for programs that are neither ST nor IL, a missing script node, or any parse
        // failure.
        return ( plcProgram.getXmlCode() );
     }
    
}

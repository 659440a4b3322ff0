package com.zentevo.services.plc.plcprograms.parser;

import com.zentevo.services.plc.plcprograms.CellModel;
import com.zentevo.services.plc.plcprograms.PlcProgram;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The super class for all the parser. It does some factorisation for
 * model construction.
 * 
 * 
 */
public class SourceParser {
	        
	/**
	 * Insert a LDLine into the model.
	 * @param nodes
	 * @param position the highest vertical position in the model on the element to be insert (graphic representation purpose)
	 * @param model
	 * @return the new highest vertical position used to put later elements below it.
	 */
	public static int insertLadderLine( NodeList nodes, int position, CellModel model ) {
		// If no element node is present, the result is position+1. Otherwise it is the value
		// returned by the last addCell. Every cell is added at the same given position.
		int newPosition = position+1;
		// nodes must not be null.
		for( int j=0; j<nodes.getLength(); j++ ) {
			Node n = nodes.item( j );
			if( n.getNodeType() == Node.ELEMENT_NODE ) {
				newPosition = model.addCell( position, n.getNodeName(), n );
			}
		}
		return newPosition;
	}

	/**
	 * Insert a fbd cell in the model and the link it with its contact in the XML code
	 * @param n
	 *              XML structure to get the contact
	 * @param position
	 *              position where to put the cell
	 * @param model
	 *              model that contains the cells
	 * @return the new position
	 */
	public static int insertCell( Node n, int position, CellModel model ) {
		// A null or non-element node only advances the position by one.
		int newPosition = position+1;
		if( n != null && n.getNodeType() == Node.ELEMENT_NODE ) {
			newPosition = model.addCell( position, n.getNodeName(), n );
		}
		return newPosition;
	}
	
	/**
	 * Insert a fbd contact only to get it from a cell
	 * @param n
	 *              XML structure representing the contact
	 * @param position
	 *              position where to put the cell
	 * @param model
	 *              model that contains the cells
	 */
	public static void insertLinkFB( Node n, int position, CellModel model ) {
		if( n != null && n.getNodeType() == Node.ELEMENT_NODE ) {
			// The link is stored as the node's serialized XML, which is null if serialization
			// fails.
			model.addLink( n.getNodeName(), ParserUtils.getStringRepresentation( n ));
		}
	}

	/**
	 * Insert a text box
	 * @param textBox 
	 * @param model
	 */
	public static void addTextBox( Node textBox, CellModel model ) {
		// textBox must not be null.
		if( textBox.getNodeType() == Node.ELEMENT_NODE ) {
			model.addTextBox( textBox.getNodeName(), textBox );
		}
	}

	/**
	 * Insert a branch or join
	 * @param branchOrJoin 
	 * @param model
	 */
	public static void addBranchOrJoin( Node branchOrJoin, CellModel model ) {
		// branchOrJoin must not be null.
		if( branchOrJoin.getNodeType() == Node.ELEMENT_NODE ) {
			model.addBranchAndJoin( branchOrJoin.getNodeName(), branchOrJoin );
		}
	}
	
	/**
	 * Parse the right node for variables and add the process variables for this
	 * node.
	 * 
	 * @param plcProgram
	 *            the plc program to be modified/updated.
	 * @param doc
	 *            the lastly found document.
	 */
	protected static Collection parseVariables( PlcProgram plcProgram, Document doc, CellModel model ) {
		// The returned collection holds the program's own variables first, then its parent's. The
		// model, when given, receives both sets.
		Collection c = parseVariables( doc, model );
		plcProgram.addVariables( c );
		if( plcProgram.getParentSourceCode() != null ) {
				// A parent source that fails to parse gives a null document, and the lookup in the
				// private overload then throws NullPointerException to the caller.
				c.addAll( parseVariables( ParserUtils.getXmlDocument( plcProgram.getParentSourceCode() ), model ));
				// The same collection is passed again, so the program's own variables are included
				// in this call as well.
				plcProgram.addVariables( c );
		}
		return c;
	}

	/**
	 * Give a collection of NotVariable parsed from a XML Document
	 * @param doc
	 *            XML representation of the document
	 * @return Collection of NOTVariable
	 */
	private static Collection parseVariables( Document doc, CellModel model ) {
		// Only the first "variables" element found at any depth is used by getVariables.
		NodeList nl = doc.getElementsByTagName( "variables" );
		return ParserUtils.getVariables( nl, model );
	}

	
}

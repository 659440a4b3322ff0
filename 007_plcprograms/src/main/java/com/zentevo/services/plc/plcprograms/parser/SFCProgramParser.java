package com.zentevo.services.plc.plcprograms.parser;

import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.PlcProgramContainer;
import com.zentevo.services.plc.plcprograms.builder.ProgramReaderUtils;
import com.zentevo.services.plc.plcprograms.ui.tree.SubPlcProgramTreeNode;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 *       Parser where only interesting things are: 
 * 			getActionsNode: 	programs in type<code>PlCProgram</code> under Actions tree node
 * 			getTransitionNode: 	programs in type<code>PlCProgram</code> under Transitions tree node
 *         	chartProgram:	the program of the chart source
 */
public class SFCProgramParser {
	// collection of program tree nodes inside action tree node
	private Collection actionsNode = new ArrayList();
	
	// collection of program tree nodes inside transition tree node
	private Collection transitionNode = new ArrayList();
	
	// PlcProgram, and there will be one
	private PlcProgram chartProgram = null;

	/**
	 * Constructor
	 * @param xmlCode
	 * @param container
	 */
	public SFCProgramParser( String xmlCode, PlcProgramContainer container ) {
		// If the XML fails to parse, both collections stay empty and getChartProgram returns null.
		parse( xmlCode, container );
	}

	/**
	 * Getter
	 * @return the actionsNode
	 */
	public Collection getActionsNode() {
		return actionsNode;
	}
	
	/**
	 * Getter, only one chart too
	 * @return the chartProgram
	 */
	public PlcProgram getChartProgram() {
		return chartProgram;
	}
	
	/**
	 * Getter
	 * @return the transitionNode
	 */
	public Collection getTransitionNode() {
		return transitionNode;
	}

	/** 
	 * The body of the parser. XML Doc parsing.
	 * @param xmlCode
	 * @param parent
	 */
	private void parse( String xmlCode, PlcProgramContainer parent ) {
		Document doc = ParserUtils.getXmlDocument( xmlCode );
		
		if( doc == null ) {
			return;
		}
		
		// One counter numbers the chart, then actions, then transitions. For example, a chart, two
		// actions and one transition get ids 1, 2, 3 and 4; without a chart, actions start at 1.
		int id = 1;

		NodeList from = doc.getElementsByTagName( "chartSource" );
		if( from != null && from.getLength() >0 ) {
			// Only the first chart source in the document becomes the chart program.
			Node sfcNode = from.item( 0 );
			chartProgram = new PlcProgram( parent, id++, sfcNode.getNodeName(), "SFC", "SFC", "SFC", sfcNode, xmlCode );
			
			parent.getVariables();
		}
		
		
//		parse action sources under <actionSourceContainer>
		NodeList nl = doc.getElementsByTagName( "actionSource" );

//		Loop through them
		
		Node n_actionSrc;
		// getElementsByTagName searches the whole document at any depth, in document order.
		Node cn;
		if( nl != null ){
			for( int i=0; nl != null && i<nl.getLength(); i++ ){
				n_actionSrc = nl.item( i );
				
				NodeList childrenNodes = n_actionSrc.getChildNodes();
				// loop children looking for programs
				for( int j=0; childrenNodes != null && j<childrenNodes.getLength(); j++ ){
					cn = childrenNodes.item( j );
					// An action source with several program children yields one program per child,
					// all with the action's name.
					if( ParserUtils.isSfcSubPlcProgramType( cn ) ) {
						// The "name" attribute is required. If it is missing, a
						// NullPointerException escapes parse and the constructor.
						PlcProgram program = new PlcProgram( parent, id++, n_actionSrc.getAttributes().getNamedItem( "name" ).getNodeValue(), "Actions", "Actions", ProgramReaderUtils.findType( n_actionSrc ),cn, xmlCode );
						SubPlcProgramTreeNode newTree = new SubPlcProgramTreeNode( program );
						actionsNode.add( newTree );
					}
				}

			}
		}
		// Transitions are read after all actions, so their ids always follow the action ids.
		nl = doc.getElementsByTagName( "transitionSource" );

//		Loop through them
		Node n_transition;
		if( nl != null ){
			for( int i=0; nl != null && i<nl.getLength(); i++ ){
				n_transition = nl.item( i );
	
				NodeList childrenNodes = n_transition.getChildNodes();
				// loop children looking for programs
				for( int j=0; childrenNodes != null && j<childrenNodes.getLength(); j++ ){
					cn = childrenNodes.item( j );
					if( ParserUtils.isSfcSubPlcProgramType( cn ) ) {
						PlcProgram program = new PlcProgram( parent, id++, n_transition.getAttributes().getNamedItem( "name" ).getNodeValue(), "Transitions", "Transitions", ProgramReaderUtils.findType( n_transition ),cn, xmlCode );
						SubPlcProgramTreeNode newTree = new SubPlcProgramTreeNode( program );
						transitionNode.add( newTree );
					}
				}

			}
		}
	}

}

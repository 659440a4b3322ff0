package com.zentevo.services.plc.plcprograms.parser;

import com.schneiderautomation.dt.DT;
import com.zentevo.services.plc.plcprograms.CellModel;
import com.zentevo.services.plc.plcprograms.FBComputer;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 
 *         TOOL CLASS for Parser
 * 
 */
public class ParserUtils {

	/**
	 * XML encoding
	 */
	public static final String XML_ENCODING = "UTF-8";
	
	// The document builder factory
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	
	// do not resolve external entities or external DTDs
	static {
		// The three features share one try block, so the first unsupported feature ends the block
		// and leaves the ones after it unset. The XInclude setting below runs either way.
		try {
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		}
		catch ( ParserConfigurationException e ) {
			e.printStackTrace();
		}
		factory.setXIncludeAware( false );
	}
	
	/**
	 * Get the XML document for a String containing XML
	 * 
	 * @param xmlCode
	 * @return
	 */
	public static Document getXmlDocument( String xmlCode ) {
		Document b = null;
		byte[] buffer;
		try {
			// The stream overload decodes as XML_ENCODING too, so both sides must keep the same
			// charset. UTF-8 is supported on every Java platform, so the catch should not run in
			// practice; if it did, null would be returned.
			buffer = xmlCode.getBytes( XML_ENCODING );
			b = ParserUtils.getXmlDocument( new ByteArrayInputStream( buffer ) );	
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return b;
	}

	/**
	 * Get the array of NOTVariable from an W3C Document
	 * @param l
	 * @param model
	 * @return  Collection of variables
	 */
	public static Collection getVariables( NodeList l, CellModel model ){
		// Never returns null: a null or empty list gives an empty collection.
		Collection c = new ArrayList();
		
		if( l != null && l.getLength()>0 ) {
			// Only the first matching element is read; any further "variables" elements are
			// ignored.
			Node from = l.item( 0 );
			NodeList nl = from.getChildNodes();
			
			Node n;
			//		Loop through all variables
			for( int i=0; nl != null && i<nl.getLength(); i++ ){
				n = nl.item( i );
				// Only direct children named exactly "variable" are read; text nodes and other
				// elements are skipped.
				if( n.getNodeName().equals( "variable" )) {
					try{	
						Node ret = null;
						//		create new variable and add it into collection
						String name = ( ret = n.getAttributes().getNamedItem( "name" )).getNodeValue();
						String typeName = ( ret = n.getAttributes().getNamedItem( "typeName" )).getNodeValue();
						String address = ( ret = n.getAttributes().getNamedItem( "address" )).getNodeValue();
						String symbol_id = ( ret = n.getAttributes().getNamedItem( "symbol-id" )).getNodeValue();
						String offset = ( ret = n.getAttributes().getNamedItem( "offset" )).getNodeValue();
						String variable_type = ( ret = n.getAttributes().getNamedItem( "variable-type" )).getNodeValue();
						String symbol_type = ( ret = n.getAttributes().getNamedItem( "symbol-type" )).getNodeValue();
						// "size" is the only optional attribute and defaults to "1".
						Node size_node = n.getAttributes().getNamedItem( "size" );
						String size = size_node != null ? size_node.getNodeValue() : null;
						size = size != null ? size : "1" ;
						
						// "read-only" must be present. If getBoolean returns null, the variable is
						// treated as read-only.
						Boolean read_only = FBComputer.getBoolean( n.getAttributes().getNamedItem( "read-only" ).getNodeValue());
						boolean isReadOnly = read_only != null ? read_only.booleanValue() : true;
						
						
//						create variables read only by default				
						Variable v = Variable.getNewControls( name, address, Long.parseLong( symbol_id ), Integer.parseInt( offset ), DT.toDT( typeName ), Short.parseShort( variable_type ), Short.parseShort( symbol_type ), Short.parseShort( size ), isReadOnly, false );
		
						// The model is optional. The variable goes into the model before the
						// collection, so if addVariable throws, it is missing from the result.
						if( model != null ) {
							model.addVariable( v );
						}
						c.add( v );
					}catch( Exception e ) {
						e.printStackTrace();
					}
					
				}
				
			}
		}
		return c;
	}

	/**
	 * Get the XML document from an input stream that contains it
	 * @param inputstream containing the XML
	 * @return null if the document cannot be read else the W3C Document
	 */
	public static Document getXmlDocument( InputStream i ) {
		Document b = null;
		// This changes the shared static factory, so every later builder, including the ones in
		// getNewXmlDocument, also ignores comments.
		factory.setIgnoringComments( true ); // avoid comments to be read
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// A Reader is passed, so input is always decoded as UTF-8 and any encoding in the XML
			// declaration is not used for decoding.
			InputStreamReader inputStreamReader = new InputStreamReader( i, XML_ENCODING );		
			b = builder.parse( new InputSource( inputStreamReader ) );
			// The stream is closed only after a successful parse; on an exception it is left open.
			i.close();
		}
		catch ( Exception e ) {
			System.err.println( "Exception: "+e );
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Give a string representation of a W3C Node
	 * @param node
	 *      node to transform
	 * @return
	 *       the string of the xml code corresponding to the node
	 *       null if cannot be processed
	 */
	public static String getStringRepresentation( Node node ) {
		String ret = null;
		try {
		  DOMSource source = new DOMSource( node );
		  ByteArrayOutputStream bos = new ByteArrayOutputStream();
		  StreamResult result = new StreamResult( bos );
	
		  // Write the node to the byte stream
		  Transformer xformer = TransformerFactory.newInstance().newTransformer();

		  // UTF-8 encoding
		  xformer.setOutputProperty( OutputKeys.ENCODING , XML_ENCODING);
		  // Indenting adds whitespace, so the output is not byte-identical to the source node.
		  xformer.setOutputProperty( OutputKeys.INDENT , "yes");
		  
		  xformer.transform( source, result );
		  try {
				bos.close();
				// Decoded with the same charset the transformer wrote, so non-ASCII text
				// round-trips.
				ret = new String( bos.toByteArray(), XML_ENCODING);
			}
			catch ( IOException e ){
				e.printStackTrace();
			}
		} catch ( TransformerConfigurationException e ) {
			e.printStackTrace();
		} catch ( TransformerException e ) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Give a new document in case of some Node doesn't exist (programs)
	 * @return
	 *        null if cannot create the document
	 *        the document otherwise
	 */
	public static Document getNewXmlDocument() {
		Document doc = null;
		try{
			// Uses the shared factory, so it has the same entity and DTD settings as parsing.
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
		}catch( Exception e ) {
			System.err.println( "Exception in ParserUtils.getNewXmlDocument: "+e );
		}

		return doc;
	}
	
	/**
	 * Give true if the node give in parameter is a program source (LD, IL, ST or FBD)
	 * @param from node
	 * @return true if the node is an LD, IL, ST or FBD source
	 * 		   false else
	 */
	public static boolean isSfcSubPlcProgramType( Node from ) {
		String type = null;
		// A null node or a node with no name is never a program source.
		if( from == null || (( type = from.getNodeName()) == null )) {
			return false;
		}
		// Matching ignores case, so "stsource" also counts. "chartSource" is not a sub-program
		// type.
		if( type.equalsIgnoreCase( "LDSource" ) ) {
			return true;
		}
		if( type.equalsIgnoreCase( "ILSource" ) ) {
			return true;
		}
		if( type.equalsIgnoreCase( "STSource" ) ) {
			return true;
		}
		if( type.equalsIgnoreCase( "FBDSource" ) ) {
			return true;
		}
		return false;
	}
	
}

/*
 * Reads a parsed XML PLC project document and assembles it into one PlcProgramContainer.
 * getPlcProgramContainer drives the work once. It turns every program and SFCProgram element into
 * a PlcProgram, collects the shared variables, and parses each FBSource element into a
 * function-block map keyed by type name. It then attaches these results, the signature and the
 * logic configuration source to the container before calling resetDoc. The program and
 * function-block build runs only while listProgramInitialized_ is false; setFilePath clears that
 * flag, the variable flag and the function-block map.
 */
package com.zentevo.services.plc.plcprograms.builder;

import com.zentevo.services.plc.plcprograms.FunctionBlock;
import com.zentevo.services.plc.plcprograms.LogicConf;
import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.PlcProgramContainer;
import com.zentevo.services.plc.plcprograms.parser.FBSourceParser;
import com.zentevo.services.plc.plcprograms.parser.ParserUtils;
import com.zentevo.services.plc.plcprograms.variables.Variable;
import com.zentevo.services.plc.plcprograms.variables.VariablesList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Titre : XefProgramReader </p>
 */
public class XefProgramReader extends ProgramReader implements PlcProgramReaderInterface {


	/**
	 * Emptied and refilled by _buildProgramsTree, then sorted and handed to the container as its
	 * program list.
	 */
	private List				programs_ = new ArrayList();
	private boolean						listProgramInitialized_ = false;
	
	private VariablesList				variables = new VariablesList();
	private VariablesList       unsupportedVariables_ = new VariablesList();

	private boolean						listVariableInitialized_ = false;
	
	/**
	 * A TreeMap, so function blocks stay ordered by type name, and a later FBSource with the same
	 * type name replaces the earlier one.
	 */
	private Map 							functionBlockMap = new TreeMap();

    /**
     * Serialized text of the first logicConf element, or null when the document has none; passed
     * both to LogicConf.initLogicConf and to the container.
     */
    private String logicConfSource = null;

	/**
	 * Matched by exact, case-sensitive equality in _isCommonType, so "int" does not match "INT".
	 */
	public static final String[] typeNames = { "BOOL", "SHORT", "EBOOL", "USHORT", "INT", "UINT", "DINT","UDINT",
		   "REAL", "STR", "TIME", "DATE", "TOD", "LONG", "ULONG", "LREAL", "DT",
		   "BCD8", "BCD16", "BCD32", "BCD64", "BYTE", "WORD", "DWORD", "LWORD",
           "register", "coil", "discrete input", "input register", "int32", "int32swap" 
		   };
	
	
	public XefProgramReader( File file ) {
		super(file);
	}
	


	public XefProgramReader( InputStream is, String filename ) {
		super(is,filename);
	}


	/**
	 * Requires the input stream to be set; parse() runs on every call, but programs and function
	 * blocks are built only on the first call after construction or setFilePath.
	 */
	private Collection getPlcPrograms( String ctrlName, PlcProgramContainer ctnr ) {
		if( is == null )
			throw new NullPointerException("file can't be null, init it with setFilePath(String filePath) before");
		parse();
		if( ! listProgramInitialized_ ) {
			_buildProgramsTree( ctrlName, ctnr );
		    _buildFunctionBlocks();
			listProgramInitialized_ = true;
		}
		return programs_;
	}
	
	/**
	 * Performs no parsing: the list is filled as a side effect of _buildProgramsTree, so it is
	 * empty until getPlcPrograms has run.
	 */
	private VariablesList getVariables() {
		if( is == null )
			throw new NullPointerException("file can't be null, init it with setFilePath(String filePath) before");
		   
		return variables;
	}

	private VariablesList getPlcVariables() {
		return variables;
	}

	private VariablesList getUnsupportedVariables() {
		if( is == null )
			throw new NullPointerException("file can't be null, init it with setFilePath(String filePath) before");
		parse();
		if (!listVariableInitialized_)
		{
			listVariableInitialized_ = true;
		}
		return unsupportedVariables_;		
	}

	
	public void setFilePath( String filePath ) throws FileNotFoundException {
		super.setFilePath( filePath);
		listVariableInitialized_ = false;
		listProgramInitialized_ = false;
		functionBlockMap.clear();
	}
	
	
	private void _buildProgramsTree( String ctrlName, PlcProgramContainer ctnr ) {
		
		// Removing the list's own contents empties it before a rebuild.
		programs_.removeAll(programs_);
		ArrayList arrayProgram = new ArrayList();
		ArrayList arrayEvent = new ArrayList();
		NodeList nodeProgram = parsedFile_.getElementsByTagName("program");
		int nbOfNodes = nodeProgram.getLength();
		for( int i=0; i<nbOfNodes; i++ )
			arrayProgram.add(nodeProgram.item(i));
        
		// SFCProgram elements are appended after all program elements, so with two program
		// elements the first SFCProgram gets index 2, which becomes its ordinal in the PlcProgram
		// constructor.
		NodeList nodeSFCProgram = parsedFile_.getElementsByTagName("SFCProgram");
		nbOfNodes = nodeSFCProgram.getLength();
		for( int i=0; i<nbOfNodes; i++ )
			arrayProgram.add(nodeSFCProgram.item(i));    
		
		// Returning here skips the logic configuration, the variable collection and the
		// container's setPlcPrograms call.
		if(arrayProgram.isEmpty())
			return;
		
		
		NodeList nodeLogicConf = parsedFile_.getElementsByTagName("logicConf");
		if(nodeLogicConf.getLength()>0)
		{
			logicConfSource = ParserUtils.getStringRepresentation(nodeLogicConf.item(0));
		}
		// Called even when logicConfSource is null, for a document without a logic configuration.
		LogicConf.initLogicConf( ctrlName, logicConfSource );//File sans conf logique
		
		// Variables from every "variables" element are added both to this reader's list and to the
		// Variable tree.
		Collection generaleVariables = ParserUtils.getVariables( parsedFile_.getElementsByTagName( "variables" ), null );
		variables.add(generaleVariables);
		Variable.addTreeVariable(generaleVariables);
		for( int i=0; i<arrayProgram.size(); i++ ) {
			if( arrayProgram.get(i) instanceof Node ){
				// On s'interesse uniquement au nodes
				Node nd = (Node)arrayProgram.get(i);
				Node nodeIdent = ProgramReaderUtils.findChild(nd, "identProgram" );
				if( nodeIdent != null ) {
					NamedNodeMap identAttributes = nodeIdent.getAttributes();
					String mode = null;
					String name = null;
					String section = null;
					String type = null;
					String source = null;
					// This default type is kept unless the program has a zip_program child
					// carrying a sourceType attribute.
					type = ProgramReaderUtils.findType(nd);
					if(identAttributes != null) {
						try        {  
							Node modeNode = identAttributes.getNamedItem( "task" );
							if( modeNode != null ) {
								mode = modeNode.getNodeValue();
							}
							// A missing name or type attribute makes getNamedItem return null, and
							// the resulting exception is caught below, so that program is skipped
							// with an error message.
							name = identAttributes.getNamedItem( "name" ).getNodeValue();
							section = identAttributes.getNamedItem( "type" ).getNodeValue();
							
							Node zipSouceNode=null;
							// On an Element the search covers all descendants; otherwise only
							// direct children are scanned, and zipSouceNode ends up null when none
							// is named zip_program.
							if(nd instanceof Element){
								Element el = (Element)nd;
								NodeList zip_Node = el.getElementsByTagName("zip_program");
								if(zip_Node!=null&&zip_Node.getLength()>0){
									zipSouceNode = zip_Node.item(0);
								}
							}else{
								NodeList childList = nd.getChildNodes();
								int length = childList.getLength();
								if(childList!=null&&length>0){
									for(int j = 0;j<length;j++){
										zipSouceNode = childList.item(j);
										if(zipSouceNode.getNodeName().equals("zip_program")){
											break;
										}else{
											zipSouceNode = null;
										}
									}
								}
							}
							
							if(zipSouceNode!=null)
							{
								// The zipped program source is the value of the first child node
								// of zip_program.
								source = zipSouceNode.getFirstChild().getNodeValue();
								try
			            		{
			            			// If sourceType is absent the exception is caught locally, the
			            			// type from findType stays, and the program is still added.
			            			type =  identAttributes.getNamedItem("sourceType").getNodeValue();
			            		}
			            		catch(Exception e)
			            		{
			            			System.err.println("ERR: program hasn't the source type in its attributes:"+name);
			            		}
							}
							
							if( name == null)
								System.out.println("WARN : missing attribute name for this program");
							// A missing task is expected for Evt and Timer sections, so only other
							// sections warn.
							if( mode == null && ! section.equals("Evt") && ! section.equals("Timer")  )
								System.out.println("WARN : missing attribute task for this program");
							if( section == null )
								System.out.println("WARN : missing attribute section for this program");
							if( type == null )
								System.out.println("WARN : missing type for this program");
							
							 // Without zipped source the DOM node itself is given to PlcProgram; a
							 // null ctnr argument falls back to this reader's container.
							 if(source == null){
								 programs_.add( new PlcProgram(ctnr==null?this.ctnr:ctnr,i,name,section,mode,type,nd,null));
							 }else{
								 programs_.add( new PlcProgram(ctnr==null?this.ctnr:ctnr,i,name,section,mode,type,source,null));
							 }
	
						} catch( Exception e ) {
							e.printStackTrace();
							System.out.println( "ERROR : the identProgram node hasn't enough attributes");
						}
						
					} else {
						System.out.println( "WARN : the identProgram node hasn't any attributes");
					}
				} else {
					System.out.println( "WARN : the program doesn't have an identProgram Node");
				}
			} else	{		// not an Node
				System.out.println( "WARN : the object isn't a node");
			}			
		
		}	
	   // Sorting relies on the natural ordering of PlcProgram, so the final order can differ from
	   // document order.
	   Collections.sort( programs_ );
	   // Always updates this reader's own container, regardless of the ctnr argument.
	   this.ctnr.setPlcPrograms( programs_ );
	}
	
	
	/**
	 * Linear search by exact name; list entries that are not DDTSource are reported and skipped.
	 */
	private boolean _isDDTType(ArrayList ddtList, String ddtType)
	{
		DDTSource obj = null;
		for(int i = 0; i< ddtList.size(); i++)
		{
			if(ddtList.get(i) instanceof DDTSource)
			{
				obj = (DDTSource)ddtList.get(i);
				if(ddtType.equals(obj.getName()))return true;
			}
			else
			{
				System.out.println ("WARN : the object isn't an instance of DdtSource");
			}
			
		}
		return false;
	}
	
	/**
	 * Builds one DDTSource per DDTSource element, pairing its DDTName attribute with the element's
	 * serialized XML.
	 */
	private ArrayList _buildDDTStructures()
	{
		NodeList ddtList = parsedFile_.getElementsByTagName("DDTSource");
		ArrayList ddtSourceList =  new ArrayList();
		DDTSource ddt = null;
		String ddtRep = null;
		String ddtName = null;
		Node child = null;
		NamedNodeMap ddtAttributes = null;
		Node namenode = null;
		String nodeName = null;
		for(int i = 0; i< ddtList.getLength(); i++)
		{
			child = ddtList.item(i);
			ddtRep = ParserUtils.getStringRepresentation(child);
			ddtAttributes = child.getAttributes();
			if(ddtAttributes != null)
			{
				for(int j = 0; j < ddtAttributes.getLength();j++)
				{
					namenode = ddtAttributes.item(j);
					nodeName = namenode.getNodeName();
					if(nodeName.equals("DDTName"))
					{
						ddtName = namenode.getNodeValue();
					}	
				}
				if(ddtName == null)
				{
					System.out.println("WARN : missing attribute DDTName for this DDTSource");
				}
			}
			else 
			{	
				System.out.println("WARN : no attribute for this DDTSource");
			}
			
			ddt = new DDTSource(ddtName, ddtRep);
			ddtSourceList.add(ddt);
		}
		return ddtSourceList;
	}
	
    /**
     * Each FBSource is parsed independently: a null result is ignored, and an exception is logged
     * so the remaining blocks are still processed.
     */
    private void _buildFunctionBlocks() {
    	
    	functionBlockMap.clear();
		Node child = null;
		NodeList fbList = parsedFile_.getElementsByTagName("FBSource");

		int sizeFBSource_ = fbList.getLength();
		for (int i = 0; i< sizeFBSource_;i++)
		{
			child = fbList.item(i);
			try
			{			
				FunctionBlock fb =  FBSourceParser.parse(child);
				if(fb!=null)
				{
					functionBlockMap.put(fb.getTypeName(), fb);
				}
					
			    child=null;
			}catch (Exception e)
	        {
				e.printStackTrace();
				System.err.println("Erreur to build FunctionBlocks on Node ("+i+") :"+fbList.item(i));
	        }

		}
	}

    
	/**
	 * Classifies a type name: 0 for a basic type, 1 for a DDT, 2 for an array of a basic type, 3
	 * for an array of a DDT, and -1 otherwise. For example, "ARRAY[0..9] OF INT" contains "array"
	 * ignoring case, splitting on "OF " yields "INT", and the result is 2. The split itself is
	 * case-sensitive.
	 */
	private int _compareType(ArrayList ddtList, String arraytypeName)
	{
		String typeLowerCase = arraytypeName.toLowerCase();
		if(typeLowerCase.indexOf("array")!= -1)//y'a un tableau
		{
			String[] type = arraytypeName.split("OF ");
			String finalType = type[1];
			
			if(_isDDTType(ddtList,finalType))
				return 3;
			else if(_isCommonType(finalType))
				return 2;
			else return -1;//Rien du tout	
		}
		else
		{
			//fonction qui renvoie le type ddt si c'est un ddt
			if(_isDDTType(ddtList,arraytypeName))
				return 1;
			else if(_isCommonType(arraytypeName))
				return 0;
			else return -1;//Rien du tout	
		}
	}
	
	private boolean _isCommonType(String typeName)
	{
		for (int i = 0;i<typeNames.length;i++)
		{
			if(typeName.equals(typeNames[i]))return true;
		}
		return false;
	}
	
	private  Map getFunctionBlocks() {
		return functionBlockMap;
	}
	
	/**
	 * Builds the container only on the first call and returns the same instance afterwards.
	 * Programs are fetched before the variables because the variable list is filled during the
	 * program build. resetDoc runs last, after every read of the parsed document.
	 */
	public PlcProgramContainer getPlcProgramContainer(PlcProgramContainer ctnr) {
		if(this.ctnr == null){
			this.ctnr = new PlcProgramContainer(fileName,getPlcPrefix()); 
	        this.ctnr.setDeviceAddress( getDeviceAdress() );
	        this.ctnr.setPlcPrograms(getPlcPrograms(this.ctnr.getName(),ctnr));
	        this.ctnr.setFunctionBlocks(getFunctionBlocks());
	        this.ctnr.setVariables(getVariables());
	        this.ctnr.setUnsupportedVariables(getUnsupportedVariables());
	        this.ctnr.setPlcVariables(getPlcVariables());
	        this.ctnr.setSignature(getSignature());
	        this.ctnr.setLogicConfSource(logicConfSource);
	        resetDoc();
		}
        return this.ctnr;
	}
	
	/**
	 * Pairs a DDT name with its serialized XML; only the name is read, by _isDDTType.
	 */
	private class DDTSource
	{
		private String name = null;
		private String xmlCode = null;
		
		public DDTSource( String name, String xmlCode)
		{
			this.name = name;
			this.xmlCode = xmlCode;
		}
		
		public String getName()
		{
			return name;
		}
	}
	
}

package com.zentevo.services.plc.plcprograms.builder;

import com.zentevo.services.plc.plcprograms.FunctionBlock;
import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.PlcProgramContainer;
import com.zentevo.services.plc.plcprograms.parser.ParserUtils;
import com.zentevo.services.plc.plcprograms.utils.ZipUnzipUtils;
import com.zentevo.services.plc.plcprograms.variables.Variable;
import com.zentevo.services.plc.plcprograms.variables.VariablesList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ProgramReaderUtils {
	
	
	/**
	 * Retourne le type de programme entre SFC, LD, IL, ST et FBD
	 * selon le premier element rencontre
	 * 
	 * @return le type du programme ou une chaine vide si aucun n'est reconnu
	 */
	public static String findType(Node node) {
		String result = "";
		if (node != null) {
			if (node.getNodeName().equals(
					"SFCProgram")) {
				return "SFC";
			} else if (node.hasChildNodes()) {
				for (Node currentNode = node.getFirstChild(); currentNode != null; currentNode = currentNode
						.getNextSibling()) {
					String name = currentNode.getNodeName();
					if (name != null) {
						if (name
								.equalsIgnoreCase("LDSource")) {
							return "LD";
						}
						if (name
								.equalsIgnoreCase("ILSource")) {
							return "IL";
						}
						if (name
								.equalsIgnoreCase("STSource")) {
							return "ST";
						}
						if (name
								.equalsIgnoreCase("FBDSource")) {
							return "FBD";
						}
					}
				}
			}
		}
		return result;
	}
	
	/** 
	 * Recherche les enfants d'un node correspondant a un tag en particulier
	 * @param node le node où l'on fait la racherche des enfants
	 * @param TAG le nom du tag que l'on recherche
	 * @param ALT_TAG un autre nom de tag accepte
	 * @param result une ArrayList où seront ajoutes tous les noeuds correspondant
	 */
	public static void findChildren(Node node, String TAG, String ALT_TAG, ArrayList result) {
		String nodeName = "";
		if(node != null && node.hasChildNodes()) {
			for(Node n = node.getFirstChild(); n != null; n = n
					.getNextSibling()) {
				// Recursion happens before the node itself is added, so descendants come before
				// their ancestor in result.
				if(n instanceof Node) ProgramReaderUtils.findChildren(n, TAG, ALT_TAG, result);
				nodeName = n.getNodeName();
				if (nodeName.equals(TAG) || nodeName.equals(ALT_TAG)) {
					result.add(n);
				}
			}
		}
	}
	
	public static void findChildren(Node node, String TAG, ArrayList result) {
		
		if(node != null && node.hasChildNodes()) {
			for(Node n = node.getFirstChild(); n != null; n = n
					.getNextSibling()) {
				// Same order as the two-tag version: matches at any depth, descendants before
				// their ancestor.
				if(n instanceof Node) ProgramReaderUtils.findChildren(n, TAG, result);
				if (n.getNodeName().equals(TAG)) {
					result.add(n);
				}
			}
		}
	}
	
	/** 
	 * Recherche le premier enfant d'un node correspondant a un tag en particulier
	 * @param node le node où l'on fait la racherche des enfants
	 * @param TAG le nom du tag que l'on recherche
	 * @return le premier node correspondant ou null si il n'y a pas de node ayant pour nom TAG
	 */
	public static Node findChild(Node node, String TAG) {
		// Depth-first: a child's descendants are checked before the child itself, and a match deep
		// inside an earlier child wins over a later direct child.
		Node result = null;
		if(node == null || !node.hasChildNodes()) {
			return null;
		}
		for(Node n = node.getFirstChild(); n != null; n = n
				.getNextSibling()) {
			if(n instanceof Node) {
				result = ProgramReaderUtils.findChild(n, TAG);
				if(result != null) return result;
			}
			if(n.getNodeName().equals(TAG)) {
				return n;
			}
		}
		return null;
	}
	
	/**
	 * Writes one variable element; numbers and booleans become attribute text through string
	 * concatenation, and a null or empty address is written as "UNLOCATED".
	 */
	private static void addSymbolItem(Variable var, Node varlist, Document container) {
		// Ajout de la variable
		Element variableNode = container.createElement("variable");
		
		ProgramReaderUtils.addAttribute("name",
				var.getName(), variableNode, container);
		ProgramReaderUtils.addAttribute("typeName",
				var.getType(), variableNode, container);
		String addr = var.getAddress();
		if(addr == null || addr.equals("")) addr = "UNLOCATED";
		ProgramReaderUtils.addAttribute("address",
				addr, variableNode, container);
		ProgramReaderUtils.addAttribute("symbol-id",
				var.getSymbolID() + "", variableNode, container);
		ProgramReaderUtils.addAttribute("offset",
				var.getOffset() + "", variableNode, container);
		ProgramReaderUtils.addAttribute("variable-type",
				var.getVariableType() + "", variableNode, container);
		ProgramReaderUtils.addAttribute("symbol-type",
				var.getSymbolType() + "", variableNode, container);
		ProgramReaderUtils.addAttribute("read-only",
				var.isReadOnly()+"", variableNode, container);
		ProgramReaderUtils.addAttribute("size",
				var.getMaxStrLen() + "", variableNode, container);
				
		// Ajout de la variable à la liste
		varlist.appendChild(variableNode);
	}
	
	/**
	 * Only the first child of doc is copied, with its whole subtree; importNode is required
	 * because a node from another Document cannot be appended directly.
	 */
	private static void appendChildFromDocument(Document doc, Document container, Node varList) {
		// Ajout du programme au container
		if(doc != null && doc.getFirstChild() != null) {
			varList.appendChild(
					container.importNode(
							doc.getFirstChild(), true));
		}
	}
	
	/**
	 * setNamedItem replaces any existing attribute with the same name.
	 */
	private static void addAttribute(String name, String value, Node node, Document doc) {
		Attr attr = doc.createAttribute(name);
		attr.setValue(value);
		node.getAttributes().setNamedItem(attr);
	}
	
	/**
	 * Builds a standalone program document: identProgram attributes plus a zip_program element
	 * whose text is the program XML, with its variables added, zipped and encoded.
	 */
	private static Document getXmlHeaderForPlcProgram(PlcProgram pg) {
		Document doc = ParserUtils.getNewXmlDocument();
		Element rootElement = doc.createElement("program");
		doc.appendChild(rootElement);
		
		Element identProgram = doc.createElement("identProgram");
		identProgram.setAttribute("name", pg.getName());
		identProgram.setAttribute("task", pg.getTask().getId());
		identProgram.setAttribute("type", pg.getSection().getId());
		identProgram.setAttribute("sourceType", pg.getSourceType());
		rootElement.appendChild(identProgram);
		
		Document varDoc = ParserUtils.getXmlDocument(pg.getXmlCode());
		//Ajout de la balise variables (on cree une sorte de root node)
		Element varRoot = varDoc.createElement("variables");
		// The variables element goes under the first child of the parsed program code, so that
		// code must parse to a document with a root.
		varDoc.getFirstChild().appendChild(varRoot);
		
		Collection vars = pg.getVariables();
		for (Iterator it = vars.iterator(); it.hasNext();) {
			Object theVar = it.next();
			if (theVar instanceof Variable) {
				addSymbolItem((Variable) theVar, varRoot, varDoc);
			}else {
				System.err.println(new StringBuffer("ProgramReaderUtils.convertPlcProgramsToXmlString : " +
						"Erreur de type :").append(theVar.getClass().toString()).toString());
			}
		}
		
		// On zip le programme
		String zip = ZipUnzipUtils.zipAndEncode(ParserUtils.getStringRepresentation(varDoc), "plcprogram");
		Node fichierNode = doc.createElement("zip_program");
		Text txt = doc.createTextNode(zip);
		// On ajoute l'arborescence
		rootElement.appendChild(fichierNode);
		fichierNode.appendChild(txt);
		
		return doc;
	}
	
	/**
	 * Result layout: xef_content / containerName holding the logic configuration, a variables
	 * element, one program element per PlcProgram, then the code of each non-elementary function
	 * block. A null or empty containerName becomes "plcprograms".
	 */
	public static String convertPlcProgramsToXmlString(String containerName,
			PlcProgramContainer ctnr) {
		
		if (containerName == null || "".equals(containerName)) {
			containerName = "plcprograms";
		}

		Document container = ParserUtils.getNewXmlDocument();
		Element content = container.createElement("xef_content");
		
		Node containerRoot = container.createElement(containerName);
		content.appendChild(containerRoot);
		container.appendChild(content);
		
		
		
		if(ctnr.getLogicConfSource() != null) {
			
			appendChildFromDocument(ParserUtils.getXmlDocument(ctnr.getLogicConfSource()),
					container, containerRoot);

		}
		
		//Ajout de la balise variables (on cree une sorte de root node)
		Node varRoot = container.createElement("variables");
		containerRoot.appendChild(varRoot);
		
		// On ajoute toutes les variables avec leurs infos
		VariablesList variables = ctnr.getVariables();
		if(variables != null) {
			Collection vars = variables.getVariables();
			for (Iterator it = vars.iterator(); it.hasNext();) {
				Object theVar = it.next();
				if (theVar instanceof Variable) {
					addSymbolItem((Variable) theVar, varRoot, container);
				} else {
					System.err.println(new StringBuffer(
							"ProgramReaderUtils.convertVariablesListToXmlString : " +
							"Erreur de type :").append(theVar.getClass().toString()).toString());
				}
			}
		}
		
		// On ajoute les programmes
		Collection plcPrograms = ctnr.getPlcPrograms();
		if(plcPrograms != null) {
			for (Iterator it = plcPrograms.iterator(); it.hasNext();) {
				Object pgm = it.next();
				if (pgm instanceof PlcProgram) {
					// On transforme le plc program en xml
					appendChildFromDocument(getXmlHeaderForPlcProgram((PlcProgram)pgm), 
							container, containerRoot);
				}
			}
		}
		
		// On ajoute les blocs fonctions
		Map functionBlocks = ctnr.getFunctionBlocks();
		if(functionBlocks != null) {
			// Function blocks are written in the order the map returns its values.
			for (Iterator it = functionBlocks.values().iterator(); it.hasNext();) {
				Object functionBlock = it.next();
				if (functionBlock instanceof FunctionBlock) {
					FunctionBlock theFunctionBlock = (FunctionBlock) functionBlock;
					
					// Ajout du body source simplement du function bloc s'il n'est
					// pas elementaire
					if(!theFunctionBlock.isElementary()) {
						
						// A function block whose code fails to parse is reported and skipped; the
						// remaining blocks are still added.
						try {
							appendChildFromDocument(ParserUtils.getXmlDocument(theFunctionBlock.getCode()),
									container, containerRoot);
						} catch (Exception e) {
							System.err.println(new StringBuffer("Error with function block:\n").append(theFunctionBlock.getCode()).toString());
						}
						
					}
				}
			}
		}
		return ParserUtils.getStringRepresentation(container);
	}
}

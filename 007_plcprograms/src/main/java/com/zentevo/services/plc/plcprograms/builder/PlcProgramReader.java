/*
 * Reads a program XML document through the base class and fills one PlcProgramContainer from it,
 * including programs and function blocks carried inside the document as an encoded, zipped XEF
 * payload. getPlcProgramContainer builds the container once, and getPlcPrograms caches the nested
 * result in plcContainer, which getFunctionBlocks shares. The parsed document is then dropped, so
 * the cached container is returned until setFilePath clears the state.
 */
package com.zentevo.services.plc.plcprograms.builder;

import com.zentevo.services.plc.plcprograms.PlcProgramContainer;
import com.zentevo.services.plc.plcprograms.utils.ZipUnzipUtils;
import com.zentevo.services.plc.plcprograms.variables.VariablesList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Node;

public class PlcProgramReader extends ProgramReader implements PlcProgramReaderInterface {

	private VariablesList variables_ = new VariablesList();
	private boolean variablesInitialized_ = false;
	
	private VariablesList plcVariables_ = new VariablesList();
	private boolean plcVariablesInitialized_ = false;
	
	/**
	 * Container produced by the XEF reader from the embedded payload; null until getPlcPrograms
	 * reads one.
	 */
	private PlcProgramContainer plcContainer = null;
	
	
	public PlcProgramReader(File p) {
		super(p);
	}

	public PlcProgramReader(InputStream is, String fileName) {
		super(is, fileName);
	}
	
	private VariablesList getVariables() {
		if(is == null) throw new NullPointerException("file can't be null, init it with setFilePath(String filePath) before");
		parse();

		// Reconstruction de la liste des variables uniquement si necessaire
		if(!variablesInitialized_) {
			variablesInitialized_ = true;
		}
		
		return variables_;
	}


	private VariablesList getPlcVariables() {
		if(is == null) throw new NullPointerException("file can't be null, init it with setFilePath(String filePath) before");
		
		// Reconstruction de la liste des variables uniquement si necessaire
		if(changed_) {
			parse();
			changed_ = false;
		}
		
		if(!plcVariablesInitialized_) {
			plcVariablesInitialized_ = true;
		}
		
		return plcVariables_;
	}
	
	private VariablesList getUnsupportedVariables() {
		return null;
	}

	private Collection getPlcPrograms() {
		Node pgNode = null;
		String txt = null;
		parse();
		if(parsedFile_ == null) return null;
		
		if(plcContainer == null) {
			// findChild searches depth-first, so each step matches the tag at any depth below the
			// previous node; a missing step returns null and leaves plcContainer unset.
			pgNode = ProgramReaderUtils.findChild(parsedFile_.getDocumentElement(), "plc_programs");
			if(pgNode == null) return null;
			pgNode = ProgramReaderUtils.findChild(pgNode, "xef_file");
			if(pgNode == null) return null;
			pgNode = ProgramReaderUtils.findChild(pgNode, "binary_content");
			if(pgNode == null) return null;
			
			// On recupere le texte contenu dans cet element
			Node textNode = pgNode.getChildNodes().item(0);
			txt = (textNode != null) ? textNode.getNodeValue() : null;
			
			// Reached only when binary_content exists; otherwise signature keeps its previous
			// value.
			pgNode = ProgramReaderUtils.findChild(parsedFile_.getDocumentElement(), "plc_programs");
			pgNode = ProgramReaderUtils.findChild(pgNode, "signature");
			if(pgNode != null && pgNode.getFirstChild() != null) {
				signature = pgNode.getFirstChild().getNodeValue();
			}
			
			if(txt != null && !txt.equals("")) {
				// The XEF reader receives this.ctnr, which getPlcProgramContainer has already
				// created before it calls this method.
				InputStream xefIs = ZipUnzipUtils.decodeAndUnzip(txt);
				XefProgramReader r = new XefProgramReader(xefIs, fileName);
				plcContainer = r.getPlcProgramContainer(ctnr);
			}
		}
		
		return (plcContainer != null) ? plcContainer.getPlcPrograms() : null;
	}

	/**
	 * The base class marks the stream as changed and drops what it read; the flags and the nested
	 * container here are cleared so the lists and the container count as not built.
	 */
	public void setFilePath(String filePath) throws FileNotFoundException {
		super.setFilePath(filePath);
		plcVariablesInitialized_ = false;
		variablesInitialized_ = false;
		plcContainer = null;
	}

	public PlcProgramContainer getPlcProgramContainer(PlcProgramContainer ctnr) {
		if(this.ctnr == null) {
			// The prefix is taken here, while the parsed document still exists.
			this.ctnr = new PlcProgramContainer(fileName, getPlcPrefix());
			this.ctnr.setDeviceAddress(getDeviceAdress());
			// getFunctionBlocks triggers getPlcPrograms, which also sets signature, so
			// setSignature must stay after these calls.
			this.ctnr.setFunctionBlocks(getFunctionBlocks());
			this.ctnr.setPlcPrograms(getPlcPrograms());
			this.ctnr.setVariables(getVariables());
			this.ctnr.setUnsupportedVariables(getUnsupportedVariables());
			this.ctnr.setPlcVariables(getPlcVariables());
			this.ctnr.setSignature(signature);
			
			// changed_ stays false, so nothing is reparsed until setFilePath raises it.
			resetDoc();
		}
		
		return this.ctnr;
	}

	private Map getFunctionBlocks() {
		if(plcContainer == null)
			getPlcPrograms();
		if(plcContainer != null) {
			return plcContainer.getFunctionBlocks();
		}
		else {
			return null;
		}
	}
}

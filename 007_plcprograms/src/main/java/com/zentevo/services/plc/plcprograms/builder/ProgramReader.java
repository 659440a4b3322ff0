/*
 * Holds a program stream and its parsed XML document, which parse reads only while changed_ is
 * raised. A new reader or setFilePath raises it. The prefix and device address come from that
 * document and are cached in fields that subclasses also fill and clear.
 */
package com.zentevo.services.plc.plcprograms.builder;

import com.zentevo.services.plc.plcprograms.PlcProgramContainer;
import com.zentevo.services.plc.plcprograms.parser.ParserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProgramReader {

	protected Document parsedFile_ = null;
	/**
	 * Starts true so the first parse reads the stream; parse clears it before reading.
	 */
	protected volatile boolean changed_ = true;
	protected InputStream is = null;
	protected String fileName = null;
	
	protected PlcProgramContainer ctnr = null;
	
	protected String plcPrefix = null;
	protected String signature = null;
	protected String deviceAdress = null;

	public ProgramReader(File f) {
		setFile(f);
		fileName = f.getName();
		parse();
	}

	public void setFile(File f) {
		// Recuperation de l'InputStream
		try {
			// An open failure is only printed; is keeps its previous value, which is null for a
			// new reader.
			setInputStream(new FileInputStream(f));
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public ProgramReader(InputStream is, String fileName) {
		setInputStream(is);
		this.fileName = fileName;
		parse();
	}
	
	private void setInputStream(InputStream is) {
		this.is = is;
	}

	public void setFilePath(String filePath) throws FileNotFoundException {
		File toRead = new File(filePath);
		// Checked here because setFile only prints its failure.
		if(!toRead.exists()) throw new FileNotFoundException(filePath);
		setFile(toRead);
		// What was read from the previous file is dropped.
		fileName = toRead.getName();
		plcPrefix = signature = deviceAdress = null;
		ctnr = null;
		// changed_ is raised only after the new stream is in place; it is read at once, as a new
		// reader does.
		changed_ = true;
		parse();
	}
	
	protected synchronized void parse() {
		if(!changed_) {
			return;
		}
		changed_ = false;
		this.parsedFile_ = ParserUtils.getXmlDocument(is);
	}
	
	protected void resetDoc() {
		parsedFile_ = null;
		plcPrefix = null;
	}
	
	protected String getPlcPrefix() {
		
			
		// Uses the first NAME text minus its last four characters, after plc.; e.g. Line1.xef
		// gives plc.Line1. No text, too short a text, or a call after resetDoc gives ???.
		if(plcPrefix == null) {
			if(parsedFile_ != null) {
				NodeList nodes = parsedFile_.getElementsByTagName(
						"NAME");
				if(nodes != null && nodes.getLength() > 0) {
					Node name = nodes.item(0);
					try {
						String t = name.getFirstChild().getNodeValue();
						// Le nom sans ses 4 derniers caracteres
						plcPrefix = new StringBuffer("plc.").append(
								t.substring(0, t.length() - 4)).toString();
					}catch(Exception e) {
						e.printStackTrace();
						plcPrefix = null;
					}
				}
			}
			if(plcPrefix == null) {
				plcPrefix = "???";;
			}
		}
		return plcPrefix;
	}

	protected String getDeviceAdress() {
		
		// Only direct children of the first Device are scanned; the first ADDRESS ends the loop
		// even without text.
		if(deviceAdress == null) {
			if (parsedFile_ != null) {				
				NodeList lst = parsedFile_
						.getElementsByTagName("Device");
				if (lst.getLength() >= 1) {
					lst = lst.item(0).getChildNodes();
					int nbChild = lst.getLength();
					Node n = null;
					for (int i = 0; i < nbChild; i++) {
						n = lst.item(i);
						if (n.getNodeName().equals(
								"ADDRESS")) {
							if (n.getFirstChild() != null) {
								deviceAdress = n.getFirstChild().getNodeValue();
							}
							break;
						}
					}
				}
			}
			if(deviceAdress == null) {
				deviceAdress = "???";
			}
		}
		return deviceAdress;
	}

	public String getSignature() {
		return signature;
	}
}

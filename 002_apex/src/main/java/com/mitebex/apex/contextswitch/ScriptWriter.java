/*
 * Collects SQL statements in labelled groups and writes them to one file, with the header lines
 * first and the footer lines last. Groups sit in a LinkedHashMap, so purge emits them in the order
 * their labels were first added; re-adding a label replaces its list without moving it. Header,
 * footer and map are created empty when unset, so purge works even if none was set.
 */
package com.mitebex.apex.contextswitch;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScriptWriter {
	
	private Map<String, List<String>> groupStatements = new LinkedHashMap<String, List<String>>();
	
	private List<String> header;
	
	private List<String> footer;
	
	public static int z;
	
	private final static String[] strings;
	
	static {
		strings = new String[] {"", "", "", "", ""};		
	}
	
	public void addStatements(String label, List<String> statements) {
		groupStatements.put(label, statements);
	}
	
	/**
	 * Returns false when the label is absent, and also when it mapped to a null list, though that
	 * entry is still removed.
	 */
	public boolean removeStatements(String label) {
		final List<String> statements = getGroupStatements().remove(label);
		if (statements != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An unknown label yields a fresh empty list that is not stored, so adding to it creates no
	 * group.
	 */
	public List<String> getStatements(String label) {
		final List<String> list = getGroupStatements().get(label);
		if(list!=null)
			return list;
		else
			return new ArrayList<String>();
	}
	
	/**
	 * FileWriter without append overwrites any file at path; on IOException the path and stack
	 * trace are printed and the JVM exits with status -1.
	 */
	public void purge(String path, String archiveSuffix) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			for (final String headerLine : getHeader()) {
				writer.write(headerLine);

				writer.newLine();

			}

			for (final String key : getGroupStatements().keySet()) {
				// A group holding three statements gets this line and then three statement lines;
				// a group mapped to a null list throws NullPointerException at size().
				StringBuilder commentLine = new StringBuilder();
				// Line introducing each group with its statement count
				commentLine.append(strings[2])
					.append(key).append(strings[1])
					.append(archiveSuffix).append(strings[4])
					.append(getGroupStatements().get(key).size())
					.append(strings[0]);
				writer.write(commentLine.toString());
				writer.newLine();
				for (final String st: getGroupStatements().get(key)) {

					writer.write(st);
					writer.newLine();

				}
			}

			for (final String footerLine : getFooter()) {
				writer.write(footerLine);
				writer.newLine();


			}

			writer.flush();

			writer.close();
		} catch (IOException ioe) {
			System.out.println(strings[3] + path);
			ioe.printStackTrace();
			System.exit(-1);

		}
	}

	public Map<String, List<String>> getGroupStatements() {
		if (groupStatements == null) {
			groupStatements = new LinkedHashMap<String, List<String>>();

		}

		return groupStatements;

	}

	public List<String> getHeader() {
		if (header == null) {
			header = new ArrayList<String>();
		}
		return header;
	}

	public void setHeader(List<String> header) {
		this.header = header;
	}

	public List<String> getFooter() {
		if (footer == null) {
			footer = new ArrayList<String>();

		}
		return footer;
	}

	public void setFooter(List<String> footer) {
		this.footer = footer;
	}
	
}

/*
 * Loads a three-line plain-text configuration in the constructor and keeps each line as a raw
 * string. The context and run-time table lines are split into trimmed arrays on demand, both
 * through splitString. A failed read prints the path to standard output, and any field not yet set
 * stays null.
 */
package com.mitebex.apex.contextswitch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ConfigFile {
	
	private String contextTables;
	private String runTimeTables;
	private String archiveSuffix;
	private final static String[] strings;
	
	static {
		strings = new String[] {"", ""};
		
	}

	public ConfigFile(String path) {
		try {
			/*
			 * 
			 * PLAIN TEXT FILE FORMAT
			 * Line1: list of context tables
			 * Line2: list of tables to be treated as run-time tables
			 * Line3: archive suffix.
			 */
			final BufferedReader cfReader = new BufferedReader(new FileReader(path));
			// These reads must stay in this order because each readLine consumes the next line; a
			// file with fewer lines leaves the later fields null.
			setContextTables(cfReader.readLine());
			setRunTimeTables(cfReader.readLine());
			setArchiveSuffix(cfReader.readLine());
			cfReader.close();
		} catch (IOException ioe) {
			System.out
				.println(strings[0] + path);
			System.out
				.println(strings[1]);
		}

	}

	

	public String[] getContextArray() {		
		return splitString(contextTables);

	}
	

	public String[] getRunTimeArray() {
		return splitString(runTimeTables);
	}

	/**
	 * Splits the list and trims every piece in place; a null list, as left by a missing file or
	 * line, throws NullPointerException.
	 */
	protected String[] splitString(String delimitedTables) {
		final String tempArray[] = delimitedTables.split("");
		for (int i = 0; i < tempArray.length; i++) {
			tempArray[i] = tempArray[i].trim();
		}
		return tempArray;
	}

	/**
	 * @return Returns archive suffix
	 */
	public String getArchiveSuffix() {
		return archiveSuffix;
	}

	/**
	 * Setter
	 */
	protected void setArchiveSuffix(String archiveSuffix) {
		this.archiveSuffix = archiveSuffix;
	}

	public String getContextTables() {
		return contextTables;
	}

	protected void setContextTables(String contextTablesList) {
		this.contextTables = contextTablesList;
	}

	public String getRunTimeTables() {
		return runTimeTables;
	}

	protected void setRunTimeTables(String runTimeTables) {
		this.runTimeTables = runTimeTables;
	}

}

/*
 * Stand-in for the PLC itself (a device that can't be had here): the PLC's variables held in memory,
 * preset from a properties file (name=value; the key "signature" is the PLC's signature, default
 * STATION:0) and read again whenever that file changes: the lines that changed set their variables.
 * Names are kept in lower case.
 */
package com.schneiderautomation.util.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Category;

public class SimulatedPlc {

	private static final Category logger = Category.getInstance(SimulatedPlc.class.getName());

	public static final String DEFAULT_SIGNATURE = "STATION:0";

	private static final Map values = new HashMap();
	private static final Map read = new HashMap();
	private static File preset;
	private static long presetTime;

	/** Names the preset file (null: the system property plc.preset) and reads all of it now. */
	public static synchronized void usePreset(String path) {
		if (path == null)
			path = System.getProperty("plc.preset");
		if (path == null)
			return;
		preset = new File(path);
		presetTime = 0;
		read.clear();
		refresh();
	}

	/** Reads the preset file again if it changed since it was read. */
	public static synchronized void refresh() {
		if (preset == null || !preset.exists() || preset.lastModified() == presetTime)
			return;
		presetTime = preset.lastModified();
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(preset)) {
			p.load(in);
		} catch (Exception e) {
			logger.error("Can't read the PLC preset " + preset, e);
			return;
		}
		for (Iterator it = p.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String name = ((String) e.getKey()).toLowerCase();
			String value = ((String) e.getValue()).trim();
			if (!value.equals(read.put(name, value)))
				values.put(name, value);
		}
		logger.info("PLC preset read from " + preset);
	}

	/** @return the variable's value, or null when the PLC has no such variable */
	public static synchronized String get(String name) {
		return (String) values.get(name.toLowerCase());
	}

	public static synchronized void set(String name, String value) {
		values.put(name.toLowerCase(), value);
	}

	public static String getSignature() {
		String s = get("signature");
		return s == null ? DEFAULT_SIGNATURE : s;
	}
}

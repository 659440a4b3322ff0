package com.zentevo.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of a tree of named values, children kept in the order they were added.
 */
public class MultiData extends Data implements IMultiData {

	private final Map children = new LinkedHashMap();
	private transient Object correspondance;

	public IData getData(String key) {
		return (IData) children.get(key);
	}

	public void setData(String key, IData data) {
		children.put(key, data);
	}

	public String getString(String key) {
		IData d = getData(key);
		return d == null ? null : d.getString();
	}

	public int getInt(String key) {
		String s = getString(key);
		return s == null ? 0 : Integer.parseInt(s.trim());
	}

	public boolean getBoolean(String key) {
		String s = getString(key);
		return s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equals("1"));
	}

	public int size() {
		return children.size();
	}

	public Map getMap() {
		return children;
	}

	public Map getMap(String key) {
		IData d = getData(key);
		return d instanceof MultiData ? ((MultiData) d).getMap() : null;
	}

	public void setString(String key, String value) {
		setObject(key, value);
	}

	public void setObject(String key, Object value) {
		children.put(key, new Data(value));
	}

	/** The raw value of a leaf: a String, or the bytes of a value read from a file. */
	public Object getObject(String key) {
		IData d = getData(key);
		return d instanceof Data ? ((Data) d).value : null;
	}

	public Object getCorrespondance() {
		return correspondance;
	}

	public void setCorrespondance(Object correspondance) {
		this.correspondance = correspondance;
	}
}

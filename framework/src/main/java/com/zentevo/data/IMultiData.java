/*
 * Adds named children, read by key or as a map, plus a settable correspondance object.
 */
package com.zentevo.data;

import java.util.Map;

/**
 * A tree of named values.
 */
public interface IMultiData extends IData {
	public IData getData(String key);
	public String getString(String key);
	public int size();
	public Map getMap();
	public Object getCorrespondance();
	public void setCorrespondance(Object correspondance);
}

package com.zentevo.framework;

import com.zentevo.data.IData;

/**
 * A service as other services see it: its variables by control name.
 */
public interface IService {
	public String getStringValue(String control);
	public void setStringValue(String control, String value);
	public IData getDataValue(String control);
	public void setDataValue(String control, IData value);
	public String[] getNamedValues();
}

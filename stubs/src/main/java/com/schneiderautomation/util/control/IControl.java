/* Stand-in for the PLC communication library (not served): one PLC variable as a control. */
package com.schneiderautomation.util.control;

import com.zentevo.data.IData;

public interface IControl {
	public String getName();
	public String getStringValue();
	public void setStringValue(String value) throws ControlException;
	public IData getDataValue();
	public void setDataValue(IData value);
}

/*
 * Declares a value holder whose getters convert from whatever was set, with quality and
 * republished flags. It also defines the even type codes, from 0 for none to 18 for time, that
 * getValueType reports. setData copies another holder's value, quality and flag.
 */
package com.zentevo.data;

/**
 * A typed value with a quality (1 good, 0 bad).
 */
public interface IData {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_BYTE = 4;
	public static final int TYPE_SHORT = 6;
	public static final int TYPE_INT = 8;
	public static final int TYPE_LONG = 10;
	public static final int TYPE_FLOAT = 12;
	public static final int TYPE_DOUBLE = 14;
	public static final int TYPE_STRING = 16;
	public static final int TYPE_TIME = 18;

	public String getString();
	public void setString(String value);
	public double getDouble();
	public void setDouble(double value);
	public float getFloat();
	public void setFloat(float value);
	public long getLong();
	public int getInt();
	public short getShort();
	public byte getByte();
	public long getTime();
	public boolean getBoolean();
	public void setBoolean(boolean value);
	public int getQuality();
	public void setQuality(int quality);
	public boolean isRepublished();
	public void setRepublished(boolean republished);
	public void setData(IData data);
	public int getValueType();
	public Object clone();
}

/*
 * Holds one value with a type code, a quality and a republished flag. Each setter records a type
 * code along with the value, while each getter converts whatever object is stored, so a value set
 * as text can be read as a number and the reverse. setData copies the type, value, quality and
 * flag from another holder.
 */
package com.zentevo.data;

/**
 * A typed value with a quality; every getter converts from the stored type.
 */
public class Data implements IData, Cloneable, java.io.Serializable {

	private int type = TYPE_NONE;
	/**
	 * Package-visible so MultiData.getObject can return the raw object, such as file bytes.
	 */
	Object value;
	private int quality;
	private boolean republished;

	public Data() {
	}

	/**
	 * Stores any object under TYPE_STRING, so getString gives its toString and the numeric getters
	 * parse that text.
	 */
	Data(Object value) {
		this.value = value;
		type = TYPE_STRING;
	}

	private void set(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public String getString() {
		if (value == null)
			return null;
		// Booleans come out as "1" or "0", which getDouble and MultiData.getBoolean read back as
		// true and false.
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? "1" : "0";
		return value.toString();
	}

	public void setString(String value) {
		set(TYPE_STRING, value);
	}

	public double getDouble() {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		if (value == null)
			return 0;
		// Trimmed text maps "true" to 1 and "false" or "" to 0, in any case; anything else is
		// parsed, e.g. " 2.5 " gives 2.5 and "abc" gives NaN.
		String s = value.toString().trim();
		if (s.equalsIgnoreCase("true"))
			return 1;
		if (s.equalsIgnoreCase("false") || s.length() == 0)
			return 0;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	public void setDouble(double value) {
		set(TYPE_DOUBLE, new Double(value));
	}

	public float getFloat() {
		return (float) getDouble();
	}

	public void setFloat(float value) {
		set(TYPE_FLOAT, new Float(value));
	}

	public long getLong() {
		// Integral numbers keep full long precision; everything else goes through getDouble and is
		// truncated, e.g. 2.9 gives 2 and NaN gives 0.
		if (value instanceof Number && !(value instanceof Double || value instanceof Float))
			return ((Number) value).longValue();
		return (long) getDouble();
	}

	public int getInt() {
		return (int) getLong();
	}

	public short getShort() {
		return (short) getLong();
	}

	public byte getByte() {
		return (byte) getLong();
	}

	public long getTime() {
		return getLong();
	}

	public boolean getBoolean() {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		// Non-zero means true, so "abc", which parses to NaN, is true.
		return getDouble() != 0;
	}

	public void setBoolean(boolean value) {
		set(TYPE_BOOLEAN, Boolean.valueOf(value));
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public boolean isRepublished() {
		return republished;
	}

	public void setRepublished(boolean republished) {
		this.republished = republished;
	}

	public void setData(IData data) {
		if (data instanceof Data)
			set(((Data) data).type, ((Data) data).value);
		else
			setString(data.getString());
		quality = data.getQuality();
		republished = data.isRepublished();
	}

	public int getValueType() {
		return type;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof Data))
			return false;
		Data d = (Data) o;
		// Compares value and quality only, as hashCode does; type and republished are ignored.
		return quality == d.quality && (value == null ? d.value == null : value.equals(d.value));
	}

	public int hashCode() {
		return (value == null ? 0 : value.hashCode()) * 31 + quality;
	}

	public String toString() {
		return getString();
	}
}

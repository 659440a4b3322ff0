/*
 * Static helpers that turn raw monitored values, held as decimal strings, into display text.
 * getExtractedBit splits a "name.bit" reference, and getExtractedBitValue then pulls that single
 * bit out of the value. formatValue adds a type prefix and calls convert, which rewrites only
 * codes 21, 22 and 23 through convertToWord as hex or binary text. convertType packs a maximum
 * string length into a numeric type string. No state is kept between calls.
 */
package com.zentevo.services.plc.plcprograms.comm;

import com.zentevo.services.plc.plcprograms.variables.Variable;

public class MonitorUtils {

	/**
	 * Date and time values definitions
	 */
	public static final String PREFIX_TIME    = "t#";
	/**
	 * formatValue tests these prefixes with startsWith, which is case-sensitive, so a value
	 * written "T#5s" does not match and still gets "t#" added in front.
	 */
	public static final String PREFIX_DATETIME= "dt#";
	public static final String PREFIX_DATE    = "d#";
	public static final String PREFIX_TOD     = "tod#";

	/**
	 * Number representation prefixes 
	 */
	public static final String PREFIX_WORD = "16#";
	/**
	 * PREFIX_WORD serves both the WORD and DWORD codes in formatValue, while PREFIX_BYTE goes with
	 * the binary text that convertToWord builds for BYTE.
	 */
	public static final String PREFIX_BYTE = "2#";


	/**
	 *
	 * @param info variable name, possibly with a bit position suffix (eg. "C8.2")
	 * @param pIntVar receives the variable name without the bit position
	 * @return bit position in variable, or null if there is none
	 */
	public static Integer getExtractedBit(String info, StringBuffer pIntVar) {
		int dPosVar;
		String varPos;
		Integer position;
		//
		dPosVar = info.lastIndexOf(".");
		// Requiring an index above zero means a leading dot, as in ".3", counts as no bit; only
		// the last dot splits, so "A.B.4" gives bit 4 and name "A.B".
		if (dPosVar > 0) {
			varPos = info.substring(dPosVar+1);
			// The text after the dot must parse as a decimal int, so "C8.x" or "C8." gives null
			// and leaves pIntVar untouched; the sign is not checked, so "C8.-1" gives -1.
			try {
				position = new Integer(Integer.parseInt(varPos));
				// The name is appended, not set, so the caller should pass an empty buffer; for
				// "C8.2" it receives "C8" and 2 is returned.
				pIntVar.append(info.substring(0, dPosVar));
			} catch (Exception e) {
				position = null;
			}
		} else position = null;
		return position;
	}

	/**
	 *
	 * @param curContent
	 * @param extractedBit
	 * @return correct representation of value to display
	 */
	public static String getExtractedBitValue(String curContent, int extractedBit) {
		// Null content, or content that is not a decimal int, gives null rather than a digit.
		String monitorInfo = null;
		int value;
		//
		if (curContent != null) {
			try {
				value = Integer.parseInt(curContent);
				// The unsigned shift moves the wanted bit to position 0, and Java uses only the
				// low five bits of the count, so bit 33 reads like bit 1. Example: "10" with bit 1
				// gives 10>>>1 = 5, then 5 & 1 = 1, so "1".
				value = value >>> extractedBit;
				value = value & 0x1;
				// The result is "0" or "1"; a negative content such as "-1" reads 1 at every bit.
				monitorInfo = new String((new StringBuffer().append(value)).toString());
			} catch ( Exception e ) {
				monitorInfo = null;
			}
		}
		return monitorInfo;
	}

	public static String convertType(String type, int maxStrlen){
		// "STR" is matched ignoring case; any other type string is returned as given.
		if(type.equalsIgnoreCase("STR")){
			String typeData = "";
			String stringtype = Integer.toHexString(maxStrlen);
			// The hex length and "0009" are read together as one hex number: maxStrlen 16 gives
			// "10"+"0009" = 0x100009 = "1048585", and 0 gives "00009" = "9".
			stringtype += "0009"; // STR type
			try{
				typeData = String.valueOf(Long.parseLong(stringtype, 16));
			}catch(NumberFormatException nfe){
				nfe.printStackTrace();
				typeData = "1";
			}		
			return typeData;

		}else return type;
	}

	public static String convertType(Variable var){
		// var must not be null, since both getters are called on it.
		return convertType(var.getType(), var.getMaxStrLen());
	}

	public static String convert(Variable var, String value) {
		return convert(var.getIdDataType(), value);
	}

	public static String convert(int idDataType, String value) {
		StringBuffer res = new StringBuffer();
		// Only codes 22, 21 and 23 are rewritten, all through convertToWord; any other code
		// returns value itself, null included.
		switch(idDataType) {
		case 22	: // WORD
		case 21	: // BYTE
		case 23	: // DWORD
			res.append(convertToWord(value, idDataType));
			break;
		default :
			return value;
		}
		return res.toString();
	}

	/**
	 * Every branch parses info as a decimal int; a failed parse, including null or an already
	 * prefixed "16#..." text, prints the trace and returns info as given, and so does any code
	 * outside the three.
	 */
	private static String convertToWord(String info, int idDataType) {
		String extValue = info ;
		int vlong = 0;
		String buff = null;
		StringBuffer sBuff = null;
		try {
			if (idDataType == 22) { // WORD
				buff = Integer.toHexString(Integer.parseInt(info));
				// WORD keeps only the last four hex digits, so larger or negative values are cut:
				// "70000" gives "11170" then "1170", and "-1" gives "ffffffff" then "FFFF".
				if (buff.length() > 4) {
					buff = buff.substring(buff.length()-4, buff.length());
				}
				sBuff = new StringBuffer(buff);
				buff = null;
				vlong = sBuff.length();
				// Left padding to four digits turns "300", hex "12c", into "012C".
				for (int i = 0; i < 4 - vlong; i++) {
					sBuff.insert(0, "0");
				}
				extValue = sBuff.toString().toUpperCase();
			}
			else if (idDataType == 23) { // DWORD
				// DWORD keeps all eight hex digits, so a negative value appears in its 32-bit
				// two's-complement form.
				buff = Integer.toHexString(Integer.parseInt(info));
				sBuff = new StringBuffer(buff);
				buff = null;
				vlong = sBuff.length();
				for (int i = 0; i < 8 - vlong; i++) {
					sBuff.insert(0, "0");
				}
				if (sBuff.length() >= 4) {
					// Padding guarantees at least eight characters, so the underscore always lands
					// before the low four digits: "300" gives "0000_012C".
					sBuff.insert(sBuff.length() - 4, '_');
				}
				extValue = sBuff.toString().toUpperCase();
			}
			else if (idDataType == 21) { // BYTE
				// Transformation for extract bits process
				vlong = Integer.parseInt(info);
				// Adding 256 maps a signed byte such as -1 to 255, shown as "1111_1111"; values
				// above 255 are not masked and give more digits, so "300" gives "10010_1100".
				if (vlong < 0) vlong += 256;
				buff = Integer.toBinaryString(vlong);
				sBuff = new StringBuffer(buff);
				buff = null;
				vlong = sBuff.length();
				for (int i = 0; i < 8 - vlong; i++) {
					sBuff.insert(0, "0");
				}
				if (sBuff.length() >= 4) {
					// Example: "5" becomes "101", is padded to "00000101", then becomes
					// "0000_0101".
					sBuff.insert(sBuff.length() - 4, '_');
				}
				extValue = sBuff.toString().toUpperCase();
			}
		}
		catch (Exception e) {
			// fall back to the original value
			e.printStackTrace();
			extValue = info;
		}
		return extValue;
	}

	public static String formatValue(Variable var, String value) {
		return formatValue(var.getIdDataType(), value);
	}

	public static String formatValue(int idDataType, String value) {
		StringBuffer res = new StringBuffer();
		// The prefix is added only when the value lacks it, and the converted value follows: WORD
		// "300" gives "16#012C". An input already reading "16#012C" stays as is, because convert
		// cannot parse it and returns it unchanged.
		switch(idDataType) {
		case 10		: // TIME
			if (!value.startsWith(PREFIX_TIME))
				res.append(PREFIX_TIME);
			break;
		case 14		: // DATE
			if (!value.startsWith(PREFIX_DATE))
				res.append(PREFIX_DATE);
			break;
		case 16	: // DATETIME
			if (!value.startsWith(PREFIX_DATETIME))
				res.append(PREFIX_DATETIME);
			break;	
		case 15	: // TOD
			if (!value.startsWith(PREFIX_TOD))
				res.append(PREFIX_TOD);
			break;
		case 22	: // WORD
			if (!value.startsWith(PREFIX_WORD))
				res.append(PREFIX_WORD);
			break;
		case 21	: // BYTE
			if (!value.startsWith(PREFIX_BYTE))
				res.append(PREFIX_BYTE);
			break;
		case 23	: // DWORD
			// DWORD shares the "16#" prefix with WORD, giving for example "16#0000_012C".
			if (!value.startsWith(PREFIX_WORD))
				res.append(PREFIX_WORD);
			break;
		default :
			break;
		}
		// For codes with no case above, no prefix is added and convert returns the value as
		// passed.
		res.append(convert(idDataType, value));
		return res.toString();
	}
}

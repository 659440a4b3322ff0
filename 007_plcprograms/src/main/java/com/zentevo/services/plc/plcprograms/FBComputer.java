/*
 * Evaluates AND and OR over pin values, reading each value's toString through getBoolean; the flag
 * b says whether an unreadable value is skipped (true) or makes the result null (false).
 */
package com.zentevo.services.plc.plcprograms;

import java.util.Collection;
import java.util.Iterator;

/**
 * Computing function for well preselected function block gates */
public class FBComputer {
	
	public static final String TRUE = "true" ;
	public static final String FALSE = "false" ;

	
	/**
	 * Null or empty input gives FALSE; the loop stops at the first false value.
	 */
	public static Boolean AND(Collection params, boolean b) {
		if (params==null) return Boolean.FALSE ;
		boolean a = (params!=null&&params.size()>0) ;
		Iterator it = params.iterator() ;
		while (a&it.hasNext()) {
			Boolean next = getBoolean(it.next().toString()) ;
			if (next==null) {
				if (b==false) return null ;
			}
			else a=a&next.booleanValue() ;
		}
		return (a?Boolean.TRUE:Boolean.FALSE) ;
	}
	
	
	public static Boolean OR(Collection params,boolean b) {
		if (params==null) return Boolean.TRUE ;
		boolean a = false ;
		Iterator it = params.iterator() ;
		// With b false the scan continues after a true value, so a later unreadable one still
		// returns null.
		while ((!a|!b)&it.hasNext()) {
			Boolean next = getBoolean(it.next().toString()) ;
			if (next==null) {
				if (b==false) return null ;
			}
			else a=a|next.booleanValue() ;
		}
		return (a?Boolean.TRUE:Boolean.FALSE) ;
	}
	
	public static Boolean getBoolean(String s) {
		if (TRUE.equalsIgnoreCase(s)) {
			return Boolean.TRUE ;
		} else if (FALSE.equalsIgnoreCase(s)) {
			return Boolean.FALSE ;
		} else {
			double n = -1 ;
			try { n = Double.parseDouble(s); } catch (Exception e) {return null;}

			// Only exactly 1 or 0 count, so "1.0" is TRUE but "2" gives null.
			if (n==1.0) return Boolean.TRUE ;
			if (n==0.0) return Boolean.FALSE ;
			return null ;
		}
	}
}

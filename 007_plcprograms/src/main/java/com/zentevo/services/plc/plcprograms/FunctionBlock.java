package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Model a function Block, as it is stored in a library.
 * Holds its input, output and inout variables, keyed by position.
 *
 * */

public class FunctionBlock {
	
	public static final String FB_ALRM_DIA = "ALRM_DIA" ;
	public static final String FB_TON = "TON" ;
	public static final String FB_TP = "ALRM_TP" ;
	public static final String FB_RS = "RS" ;
	public static final String FB_PIN_EN = "EN" ;
	public static final String FB_PIN_ENO = "ENO" ;
	public static final String AND = "AND" ;
	public static final String OR = "OR" ;

	/** Return true if some pins are won't be monitored, like Enable, or ENO*/
	public static boolean isNotMonitoredPin(String pinName) {
		// Returns true for null, EN and ENO; the match is case-sensitive.
		if (pinName!=null&&!(pinName.equals(FB_PIN_EN)||pinName.equals(FB_PIN_ENO)))
			return false ;
		else return true ;
	}

	/** input variables. Key is position.*/
	private Map inputVar = new TreeMap() ;
	/** output variables. Key is position.*/
	private Map outputVar = new TreeMap() ;
	/** inOut variables. Key is position.*/
	private Map inOutVar = new TreeMap() ;

	private String type = null ;
	private String code = null ;
	private boolean elementary = false ;

	public FunctionBlock(String type,String fullAddress) {
		this(type,fullAddress,false)  ;
	}

	public FunctionBlock(String type,String fullAddress,boolean elementary) {
		this.type = type ;
		this.code = fullAddress ;
		this.elementary = elementary ;
	}


	public boolean isElementary() { return elementary ;}

	public String getTypeName() {return type;}

	public void addInput(int i, Variable v) {
		inputVar.put(new Integer(i), v) ;
	}

	public void addOutput(int i, Variable v) {
		outputVar.put(new Integer(i), v) ;
	}

	public void addInOut(int i, Variable v) {
		inOutVar.put(new Integer(i), v) ;
	}

	public Integer getInOutVariableIndexByName(String varName) {
		return getVariableIndexByName(varName,inOutVar) ;
	}

	public Integer getOutputVariableIndexByName(String varName) {
		return getVariableIndexByName(varName,outputVar) ;
	}

	public Integer getInputVariableIndexByName(String varName) {
		return getVariableIndexByName(varName,inputVar) ;
	}
	/**
	 * Returns the key of the first display name that matches, ignoring case, in ascending position
	 * order. Returns null when nothing matches.
	 */
	public static Integer getVariableIndexByName(String varName,Map lookTo) {
		Iterator it = lookTo.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e =(Map.Entry)it.next();
			if (((Variable)e.getValue()).getDisplayName().equalsIgnoreCase(varName)) return (Integer)e.getKey() ;
		}
		return null ;
	}

	public Variable getInOutVariableByName(String varName) {
		return getVariableByName(varName,inOutVar) ;
	}

	public Variable getOutputVariableByName(String varName) {
		return getVariableByName(varName,outputVar) ;
	}

	public Variable getInputVariableByName(String varName) {
		return getVariableByName(varName,inputVar) ;
	}

	private static Variable getVariableByName(String varName,Map lookTo) {
		Iterator it = lookTo.values().iterator();
		while (it.hasNext()) {
			Variable e =(Variable)it.next();
			if (e.getDisplayName().equalsIgnoreCase(varName)) return e ;
		}
		return null ;
	}

	public Map getOutputs() { return outputVar;}

	public Map getInputs() { return inputVar;}

	public Map getInOuts() {return inOutVar;}

	/** Retourne TRUE si la variable dont le nom est passé en paramètre est une varaible inOUt, FALSE dans le cas contraire.*/
	public boolean isInOut(String varName) {
		boolean b = false ;
		Iterator it = inOutVar.entrySet().iterator() ;
		while (it.hasNext()&!b) {
			Map.Entry entry = (Map.Entry)it.next() ;

			if (((Variable)entry.getValue()).getDisplayName().equalsIgnoreCase(varName)) return true ;
		}
		return b ;
	}

	public int getMaxOutputPosition() {
		int maxPos = 0 ;
		// In/out pins count on both sides, so they take part in both maxima. Example: outputs at 1
		// and 2 with an in/out at 3 give 3. An empty block gives 0.
		for (Object p:outputVar.keySet()) {
			if (p instanceof Integer) {
				int a = ((Integer)p).intValue() ;
				if (a>maxPos) maxPos = a ;
			}
		}
		for (Object p:inOutVar.keySet()) {
			if (p instanceof Integer) {
				int a = ((Integer)p).intValue() ;
				if (a>maxPos) maxPos = a ;
			}
		}
		return maxPos ;
	}

	public int getMaxInputPosition() {
		int maxPos = 0 ;
		for (Object p:inputVar.keySet()) {
			if (p instanceof Integer) {
				int a = ((Integer)p).intValue() ;
				if (a>maxPos) maxPos = a ;
			}
		}
		for (Object p:inOutVar.keySet()) {
			if (p instanceof Integer) {
				int a = ((Integer)p).intValue() ;
				if (a>maxPos) maxPos = a ;
			}
		}
		return maxPos ;
	}

	public String getCode() {
		return code ;
	}

	/** Return true for the computable AND and OR blocks, or False for other function blocks,
	 * like Set/reset or Timer block*/
	public boolean isComputable() {
		// This checks the type only. compute also requires the elementary flag, so a
		// non-elementary AND returns an empty map.
		if (AND.equals(type)||OR.equals(type)) return true ;
		else return false ;
	}

	/** Return in the map the new values of outputs, index starting from 1.
	 * return an empty map for non-calculable function blocks*/
	public Map compute(Collection plugedVariables) {
		Map toRet = new TreeMap() ;
		if (isElementary()) {
			Boolean b = null ;
			if (AND.equals(type)) {
				// Lenient mode never returns null here, so an elementary AND or OR always gets key
				// 1. Example: OR of "1" and "0" gives {1=TRUE}.
				b = FBComputer.AND(plugedVariables, true) ;
			} else if (OR.equals(type)) {
				b = FBComputer.OR(plugedVariables,true) ;
			}
			if (b!=null) toRet.put(new Integer(1), b) ;
		}

		return toRet ;
	}
}

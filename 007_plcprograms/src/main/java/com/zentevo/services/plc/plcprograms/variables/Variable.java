package com.zentevo.services.plc.plcprograms.variables;

import com.schneiderautomation.dt.DT;
import com.schneiderautomation.vars.VarInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A PLC variable. Instances are shared through two static maps keyed by lower-cased full name.
 * varMap is filled only by init with register set, and treeVarMap only by addTreeVariable. An
 * instance built from just a name and type stays uninitialised until getName finds a registered
 * variable with the same name.
 */
public class Variable implements Comparable {

	private String name;
	private String address;
	private long idSymbol;
	private int offset;
	private int idDataType;
	private short variableType;
	private short symbolType;
	private boolean readOnly;
	private String parentName = null;
	private String fullName = null;
	private String dynamicName = null;
	private String type;
	private String paramName = null;
	private String fullParamName = null;
	private String shortName = null;
	private boolean invertedPin = false;
	private boolean isInit = false; // true once the full data of the variable has been set by init

	private short strLen = 0; //maximum length of variable if idDataType corresponds to a string

	// Memory of the variable in the tree (if any)
	private long prevIdSymbol = -1;
	/**
	 * -1 means no tree position has been recorded.
	 */
	private int prevOffset = -1;

	private static Map varMap = new HashMap();

	private static Map treeVarMap = new HashMap();

	// name of the undefined data type (DT code 0)
	private static String UNDEFINED = DT.toName((short) 0);

	/**
	 * add a variable to tree variables
	 * @param var
	 */
	public static void addTreeVariable(Variable var) {
		if (var != null) {
			// The key is the lower-cased full name; a later variable with the same name replaces
			// the earlier one.
			treeVarMap.put(var.getName().toLowerCase(), var);
		}
	}

	/**
	 * add a list of variables to tree variables
	 * @param var
	 */
	public static void addTreeVariable(Collection var) {
		if (var != null) {
			Iterator iter = var.iterator();
			while (iter.hasNext()) {
				Variable v = (Variable) iter.next();
				addTreeVariable(v);
			}
		}
	}

	/**
	 * get the list of tree variables
	 */
	public static Collection getTreeVariables() {
		return new ArrayList(treeVarMap.values());
	}
	

	/**
	 * get a tree variable from the name
	 *
	 * @param name the variable name to be retrieved
	 * @return the variable if it exists in the tree, null othewise
	 */

	public static Variable getTreeVariables(String name) {
		  // The name is looked up as given, not lower-cased, so it must already be lower case to
		  // match the keys.
		  return (Variable ) treeVarMap.get(name);
	}
	
	/**
	 * get an existing variable from the name
	 *
	 * @param name            the variable name to be retrieved
	 * @return the variable if it exists, null othewise
	 */
	public static Variable getVariable(String name) {
		if (name != null) {
			// Case-insensitive, since all keys are lower-cased.
			return (Variable) varMap.get(name.toLowerCase());
		} else {
			return null;
		}
	}

	/**
	 * Defines if the variables has been initialized by the constructor or if we need to init it
	 *
	 * @return
	 */
	public boolean isInit() {
		return isInit;
	}

	/**
	 * get an already existing variable or create a new one from the name
	 *
	 * @param parentName  the name of the parent
	 * @param dynamicName the variable name
	 * @param type        the variable data type
	 * @return the variable
	 */
	public static Variable getVariable(String parentName, String dynamicName, String type) {
		// An existing variable is returned as is and type is ignored. A new one is neither
		// registered nor initialised.
		String fullName = appendWithPoint(parentName, dynamicName).toLowerCase();
		Variable var = getVariable(fullName);
		if (var == null) {
			var = new Variable(parentName, dynamicName, type);
		}
		return var;
	}

	/**
	 * get an already existing variable or create a new one from the name
	 *
	 * @param parentName the name of the parent
	 * @param dynamicName the variable name
	 * @param address    the variable address
	 * @param type       the variable data type
	 * @param variableType   the variable type (VARIABLE_LIST or PIN)
	 * @param symbolType   the symbol type (STABLE, INPUT, OUTPUT, WIRED_INPUT, INTERNAL)
	 * @param readOnly   is the variable not input
	 * @return the variable
	 */
	public static Variable getVariable(String parentName, String dynamicName, String address, long idSymbol, int offset , int type, short variableType, short symbolType, short strLen, boolean readOnly) {
		// If a variable with this full name is registered, it is returned unchanged and the other
		// arguments are ignored. Otherwise the new one is registered.
		String fullName = appendWithPoint(parentName, dynamicName).toLowerCase();
		Variable var = getVariable(fullName);
		if (var == null) {
			var = new Variable(parentName, dynamicName, address, idSymbol, offset, type, variableType, symbolType, strLen, readOnly, true);
		}
		return var;
	}

	/**
	 * Returns a new Variable.
	 * @param dynamicName
	 * @param address
	 * @param idSymbol
	 * @param offset
	 * @param type
	 * @param variableType
	 * @param symbolType
	 * @param readOnly
	 * @param needToRegister
	 * @return
	 */
	public static Variable getNewControls(String dynamicName, String address, long idSymbol, int offset, int type, short variableType, short symbolType, short strLen, boolean readOnly, boolean needToRegister) {
		
		// Never reuses an existing variable. With needToRegister, the new one replaces any
		// registered variable of the same name.
		Variable var = new Variable(null, dynamicName, address, idSymbol, offset, type, variableType, symbolType, strLen, readOnly, needToRegister);
		
		return var;
	}

	
	/**
	 * get a variable from the VarInfo object
	 *
	 * @param varInfo    the VarInfo object
	 * @return the variable
	 */
	public static Variable getVariable(VarInfo varInfo) {
		// A new variable built from VarInfo is initialised but not registered.
		Variable var = getVariable(varInfo.getName());
		if (var == null) {
			var = new Variable(varInfo);
		}
		return var;
	}

	/**
	 * Concatenates 2 strings with a point only if needed
	 *
	 * @param parentName the prefix name
	 * @param childName the sufix name
	 * @return just the sufix name if the prefix name is null or empty,
	 * 				prefixname.sufixname otherwise
	 */
	public static String appendWithPoint(String parentName, String childName) {
		// Example: ("motor", "speed") gives "motor.speed", while (null, "speed") or ("", "speed")
		// gives "speed".
		if (parentName == null || "".equals(parentName)) {
			return childName;
		} else {
			StringBuffer result = new StringBuffer(parentName).append(".").append(childName);
			return result.toString();
		}
	}


	/**
	 * Constructor of a variable
	 *
	 * @param parentName The name of the parent already existing to be added.
	 * @param dynamicName The name of the variable
	 * @param address The address of the variable
	 * @param type The data type corresponding to DT.DT_ constants
	 * @param variableType The variable type (VARIABLE_LIST or PIN)
	 * @param symbolType The symbol type (STABLE, INPUT, OUTPUT, WIRED_INPUT, INTERNAL)
	 * @param readOnly true if the variable is read-only
	 * @param register if true, the variable is registered in the Variable static collection
	 */
	private Variable(String parentName, String dynamicName, String address, long idSymbol, int offset, int type, short variableType, short symbolType, short strLen, boolean readOnly,boolean register) {
		init(parentName, dynamicName, address, idSymbol, offset, type, variableType, symbolType, strLen, readOnly, register);
	}

	/**
	 * Constructor of a variable
	 *
	 * @param varInfo    the VarInfo object
	 */
	private Variable(VarInfo varInfo) {
		init(varInfo);
	}

	/**
	 * Constructor of a variable, while the full constructor is not called
	 *
	 * @param parentName The name of the parent already existing to be added.
	 * @param dynamicName The name of the variable
	 * @param type The data type
	 */
	private Variable(String parentName, String dynamicName, String type) {
		// isInit stays false, so getName later copies data from a registered variable with the
		// same full name.
		this.name = dynamicName;
		this.paramName = null;
		this.type = type;
		this.parentName = parentName;

	}

	/**
	 * Initializes the variable from a VarInfo object
	 * @param varInfo    the VarInfo object
	 */
	private void init(VarInfo varInfo) {
		String[] result = varInfo.getName().split("\\.", 2);
		String parent = null;
		String vari = null;
		if (result.length == 1) {
			vari = result[0];
		} else if (result.length == 2) {
			parent = result[0];
			vari = result[1];
		} else {
			parent = result[0];
			for (int i = 1; i < result.length; i++) {
				vari = vari + result[i];
			}
		}
		if (vari != null) {
			init(parent, vari, varInfo.getAddress(), varInfo.getSymbolID(), varInfo.getOffset(), varInfo.getDataType(), varInfo.getVariableType(), varInfo.getSymbolType(), varInfo.getMaxStrLen(), varInfo.isReadOnly(), false);
		}
	}

	/**
	 * Initializes the variable
	 *
	 * @param name       the variable name
	 * @param idDataType the variable data type
	 * @param readOnly   is the variable not input
	 * @param register   if true, the variables is registered/reachable in the Variable static collection
	 */
	private void init(String parentName, String name, String address, long idSymbol, int offset, int idDataType, short variableType, short symbolType, short strLen, boolean readOnly, boolean register) {
		this.parentName = parentName;
		// Clearing fullName makes getName rebuild it from the new parent and name.
		this.fullName = null;
		this.name = name;
		this.address = address;
		this.idSymbol = idSymbol;
		this.offset = offset;
		this.idDataType = idDataType;
		this.variableType = variableType;
		this.symbolType = symbolType;
		this.readOnly = readOnly;
		// The type name is always derived from idDataType, so the two stay in step.
		this.type = DT.toName((short) this.idDataType);
		this.strLen = strLen;
		this.isInit = true;
		if (register) {
			// Replaces any variable already registered under this lower-cased full name.
			varMap.put(getName().toLowerCase(), this);
		}
	}

	/**
	 * Get the name of the undefined data type
	 *
	 * @return the name of the undefined data type
	 */
	public static String getTypeUndefined() {
		return UNDEFINED;
	}

	/**
	 * Set the Parent variable
	 * @param parentName
	 */
	public void setParentName(String parentName) {
		// The cached full name and full parameter name are not reset. A parent change made after
		// getName or getFullParamName has run does not show in them.
		this.parentName = parentName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDynamicName(String parentDynamicName) {
		if (this.dynamicName == null) {
			// Cached on first call; later calls ignore parentDynamicName.
			dynamicName = appendWithPoint(parentDynamicName, getName());
		}
		return dynamicName;
	}

	public String getFullParamName() {
		if (this.fullParamName == null) {
			// Cached on first call. The display name is used when no parameter name is set.
			String parName = paramName;
			if (parName == null) {
				parName = getDisplayName();
			}
			fullParamName = appendWithPoint(parentName, parName);
		}
		return fullParamName;
	}


	public int getIdDataType() {
		return idDataType;
	}
	
	/**
	 * Gets the idSymbol of the variable
	 */
	public long getSymbolID() {
		return idSymbol;
	}

	/**
	 * Sets the idSymbol of the variable
	 */
	public void setSymbolID(long idSymbol) {
		this.idSymbol = idSymbol;
	}

	/**
	 * Gets the offset of the variable
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Sets the offset of the variable
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Is the variable read only
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.readOnly = isReadOnly;
	}

	/**
	 * Gets the symbol type of the variable
	 */
	public short getSymbolType() {
		return symbolType;
	}

	public void setSymbolType(short symbolType) {
		this.symbolType = symbolType;
	}

	/**
	 * Gets the variable type of the variable
	 */
	public short getVariableType() {
		return variableType;
	}

	public void setVariableType(short variableType) {
		this.variableType = variableType;
	}

	/*
	 * Gets the full variable name, including the parent path.
	 * A not yet initialized variable takes its data from the registered one with the same name.
	 */
	public String getName() {
		if (fullName == null) {
			// Built once and cached until init clears it.
			fullName = appendWithPoint(parentName, name);
		}
		if (!isInit) {
			Variable var = (Variable) varMap.get(fullName.toLowerCase());
			if (var != null) {
				// Passing register true puts this instance into varMap in place of the variable it
				// copied from.
				init(parentName, var.getDisplayName(), var.getAddress(), var.getSymbolID(), var.getOffset(), var.getIdDataType(), var.getVariableType(), var.getSymbolType(), var.getMaxStrLen(), var.isReadOnly(), true);
			}
		}
		return fullName;
	}

	/**
	 * Gets the strLen of the variable
	 * @return
	 */
	public short getMaxStrLen() {
		return strLen;
	}

	/**
	 * Gets the variable name without the parent path
	 */
	public String getDisplayName() {
		return name;
	}


	/**
	 * Gets the variable short name without the parent path and the index.
	 */
	public String getShortName() {
		if (shortName == null) {
			// With both an index and a dot, the dot split wins. For example, "a[1].b" gives
			// "a[1]", while "a[1]" gives "a".
			if (name.indexOf("[") != -1) {
				shortName = name.split("\\[")[0];
			}
			if (name.indexOf(".") != -1) {
				shortName = name.split("\\.")[0];
			}
		}
		if (shortName == null) {
			shortName = name;
		}
		return shortName;
	}

	/**
	 * Gets the variable type
	 */
	public String getType() {
		if (type == null) {
			// A missing type is reported, and stored, as the undefined type name.
			type = DT.toName((short) 0);
		}
		return type;
	}

	/**
	 * Changes the variable type
	 */
	public void setType(String type) {
		// idDataType is kept in step with the new type name.
		this.idDataType = DT.toDT(type);
		this.type = type;
	}

	/*
	 * Gets the presentation, meaning "(name, type)" followed by the init state
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("(").append(name).append(", ").append(getType()).append(")").append(isInit);
		return sb.toString();
	}

	/**
	 * Compares the variable with a string
	 *
	 * @param string the string to be compared.
	 */
	public boolean equals(String string) {
		if (string != null) {
			// Compares with the name without the parent path, case-sensitively. equals(Variable)
			// instead compares full names.
			return string.equals(name);
		} else {
			return false;
		}
	}

	/**
	 * Compares the variable with another one (names and types must be equal)
	 * @param var the variable to be compared.
	 */
	public boolean equals(Variable var) {
		// Vector lookups in VariablesList use this, so two variables match when their full names
		// and types are equal, case-sensitively.
		boolean nameIsEquals = var.getName().equals(getName());
		boolean typeIsEquals = var.getType().equals(getType());
		if (nameIsEquals && typeIsEquals) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares the variable with another one or with a string
	 * @param object the object to be compared.
	 */
	public boolean equals(Object object) {
		if (object != null) {
			if (object instanceof Variable) {
				return equals((Variable) object);
			} else if (object instanceof String) {
				return equals((String) object);
			}
		}
		return false;
	}

	/**
	 * Gets the parameter name
	 */
	public String getParamName() {
		return paramName;
	}

	/**
	 * Sets the parameter name
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/**
	 * Is the pin inverted in this variable
	 */
	public boolean isInvertedPin() {
		return invertedPin;
	}

	/**
	 * Sets the pin inverted in this variable
	 */
	public void setInvertedPin(boolean invertedPin) {
		this.invertedPin = invertedPin;
	}

	/**
	 * Is the data type of the variable undefined
	 * @return
	 */
	public boolean isUndefined() {
		// Case-insensitive, while isBoolean compares type names exactly.
		return getType().equalsIgnoreCase(DT.toName((short) 0));
	}


	/**
	 * Is the data type of the variable a boolean one (DT codes 25 and 1)
	 * @return
	 */
	public boolean isBoolean() {
		if (getType().equals(DT.toName((short) 25)) || getType().equals(DT.toName((short) 1))) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object obj) {
		// Ordered by full name, then type, the two parts that equals compares.
		if (equals(obj)) {
			return 0;
		} else {
			int result = getName().compareTo(((Variable) obj).getName());
			return (result != 0) ? result : getType().compareTo(((Variable) obj).getType());
		}

	}

	/**
	 * is the string supposed to be a value
	 * @param str
	 * @return true if the string is either a value with the time/date syntax or a number
	 * else return false.
	 */
	public static boolean shouldBeValue(String str) {
		boolean ret = false;
		// null is never a value. The "ms" test is a plain suffix check, so "100ms" counts and so
		// does "items".
		if (str != null) {
			// Special tests for the syntax we have for the values.
			ret = str.startsWith("t#") || str.endsWith("ms") || str.startsWith("T#") ||
			str.startsWith("dt#") || str.startsWith("DT#") || str.startsWith("dT#") || str.startsWith("Dt#") ||
		str.startsWith("tod#") || str.startsWith("d#");
			// Otherwise anything Double.parseDouble accepts is a value, such as "1.5", "-3", "1e3"
			// or "NaN".
			if (!ret) {
				try {
					Double.parseDouble(str);
					// Not an exception: it is a value.
					ret = true;
				} catch (Exception e) {
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Clears the data stored in the variable (to save memory)
	 */
	public void erase() {
		getName().toLowerCase();
		// Any registry entry is left in place and isInit stays true, so getName afterwards returns
		// "" without reloading. prevIdSymbol and prevOffset are kept.
		parentName = "";
		fullName = null;
		name = "";
		address = "";
		idSymbol = 0;
		offset = 0;
		idDataType = 0;
		variableType = 0;
		symbolType = 0;
		readOnly = false;
		type = "";
		strLen = 0;
	}

	/**
	 * Gets the prevIdSymbol (used for dynamic tree variables only)
	 */
	public long getPrevIdSymbol() {
		return prevIdSymbol;
	}

	/**
	 * Sets the prevIdSymbol (used for dynamic tree variables only)
	 */
	public void setPrevIdSymbol(long prevIdSymbol) {
		this.prevIdSymbol = prevIdSymbol;
	}

	/**
	 * Gets the prevOffset (used for dynamic tree variables only)
	 */
	public int getPrevOffset() {
		return prevOffset;
	}

	/**
	 * Sets the prevOffset (used for dynamic tree variables only)
	 */
	public void setPrevOffset(int prevOffset) {
		this.prevOffset = prevOffset;
	}

}

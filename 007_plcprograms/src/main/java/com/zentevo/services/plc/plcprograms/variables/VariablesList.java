package com.zentevo.services.plc.plcprograms.variables;

import com.schneiderautomation.vars.VarInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Ordered list of variables. addVariable, add and addList skip nulls and any entry equal to one
 * already present, meaning the same full name and type. addNewVariable does no such check.
 */
public class VariablesList {
	
	Vector variables = new Vector();


	/**
	 * Default constructor
	 */
	public VariablesList() {
	}

	/**
	 * Constructor
	 *
	 * @param variables      Vector containing the variable list
	 */
	public VariablesList(Vector variables) {
		// The given vector itself is kept, so changes made through either are seen by both.
		this.variables = variables;
	}

	/**
	 * Add the variables of another list to this list
	 *
	 * @param vl  The variable list to be added.
	 */
	public void addList(VariablesList vl) {
		for (int i=0; i<vl.size(); i++) {
			addVariable(vl.getVariable(i));
		}
	}

	/**
	 * Add the variables of a collection to this list
	 *
	 * @param vl  The collection (list) to be added.
	 */
	public void add(Collection vl) {
		if (vl != null) {
			Iterator iter = vl.iterator();
			while (iter.hasNext())
			try {
				// Elements that are not Variables are printed and skipped, and the rest are still
				// added.
				addVariable((Variable) iter.next());
			} catch (ClassCastException e) {
				// Skipping the non-Variables.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Add a new variable to the list.
	 *
	 * @param var       the variable info
	 */
	public void addNewVariable(VarInfo var) {
		variables.add(Variable.getVariable(var));
	}

	/**
	 * Add a variable to the list.
	 *
	 * @param var       the variable
	 */
	public void addVariable(Variable var) {
		if (var != null && !contains(var)) {
			variables.add(var);
		}
	}

	/**
	 * remove all variables for list
	 */
	public void removeAll() {
		variables.removeAllElements();
	}


	/**
	 * Get a variable stores in the list by an index
	 *
	 * @return The variable stored in the list
	 */
	public Variable getVariable(int idx) {
		// Out-of-range indexes give null rather than an exception.
		if (idx >= 0 && idx < variables.size()) {
			return (Variable) variables.elementAt(idx);
		} else {
			return null;
		}
	}

	/**
	 * Get the variables of the list
	 *
	 * @return The variable list
	 */
	public Vector getVariables() {
		// Returns the live vector, so changes to it change this list.
		return variables;
	}

	/**
	 * Get the size
	 *
	 * @return the size of the list
	 */
	public int size() {
		return variables.size();
	}

	/**
	 * Remove a variable
	 *
	 */
	public void removeVariable(String varName) {
		for (int i=0; i < variables.size(); i++) {
			if (getVariable(i).getName().equals(varName)) {
				variables.remove(getVariable(i));
			}
		}
	}

	/**
	 * Copy the variables list
	 *
	 * @return A new variable list with the same variables
	 */
	public VariablesList copy() {
		VariablesList newList = new VariablesList();
		// The copy is shallow: the new list holds the same Variable objects.
		newList.variables = (Vector) variables.clone();
		return newList;
	}

	/**
	 * Finds a string in the list
	 *
	 * @param string       the string to be find in the list
	 * return true if the list contains the string
	 */
	public boolean contains(String string) {
		for (int i = 0; i < variables.size(); i++) {
			if (((Variable) variables.get(i)).equals(string)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Is this variable in the list
	 *
	 * @param var       the variable
	 * return true if the list contains the variable
	 */
	public boolean contains(Variable var) {
		return variables.contains(var);
	}

	/**
	 * Is this variable in the list
	 *
	 * @param var       the variable
	 * return true if the list contains the variable
	 */
	public boolean isFound(Variable var) {
		return variables.contains(var);
	}

	/**
	 * Find common variables between two lists
	 *
	 * @param vl1
	 * @param vl2
	 * return Common variables
	 */
	public static VariablesList findCommonVariables(VariablesList vl1, VariablesList vl2) {
		VariablesList resultList = new VariablesList();
		// The result keeps vl1's order without duplicates, and vl2 is matched by full name and
		// type.
		for (int i=0;i<vl1.size();i++) {
			Variable var = vl1.getVariable(i);
			if (vl2.isFound(var)) {
				resultList.addVariable(var);
			}
		}
		return resultList;
	}

	/**
	 * Find existing variables from vl1 not in vl2
	 *
	 * @param vl1
	 * @param vl2
	 * return Variables not found in the second list
	 */
	public static VariablesList findDiffVariables(VariablesList vl1, VariablesList vl2) {
		VariablesList resultList = new VariablesList();
		for (int i=0;i<vl1.size();i++) {
			Variable var = vl1.getVariable(i);
			if (!vl2.isFound(var)) {
				resultList.addVariable(var);
			}
		}
		return resultList;
	}



}

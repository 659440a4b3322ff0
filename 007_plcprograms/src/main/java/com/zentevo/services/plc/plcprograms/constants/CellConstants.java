/*
 * String keys, type names and fraction values for LD, FBD and SFC network cells, plus one lookup,
 * isObject, which reports whether a name is among the five object types in the private LD_OBJECT
 * array. All other members are static final values. Several keys share the same text, so code that
 * tests by value cannot tell those constants apart.
 */
package com.zentevo.services.plc.plcprograms.constants;

public class CellConstants {

	/**
	 * ONE_THIRD and TWO_THIRD are computed in double arithmetic, so they hold the nearest double
	 * values rather than exact thirds.
	 */
	public static final double TENTH = 0.1;
	public static final double ONE_THIRD = 1.0/3.0;
	public static final double TWO_THIRD = 2.0/3.0;
	public static final double FOURTH    = 0.2;
	
	
	
	/* Objects type */
	private static final String [] LD_OBJECT = {
		"HLink",
		"contact",
		"coil",
		"FFBBLOCK",
		"compareBlock"
	};
	
	/**
	 * There is one network key per language family, and the three values differ from each other.
	 */
	public static final String LD_NETWORK = "networkLD";
	public static final String FBD_NETWORK= "networkFBD";
	public static final String SFC_NETWORK= "networkSFC";
	
	/**
	 * FFBLOCK_NAME is "FFBBlock" while LD_OBJECT lists "FFBBLOCK", and isObject matches
	 * case-sensitively, so isObject(FFBLOCK_NAME) returns false.
	 */
	public static final String FFBLOCK_NAME = "FFBBlock";
	
	/**
	 * DIRECTED_LINK_OBJ_TYPE_STEP and SFC_STEP_SFC are both "step", and
	 * DIRECTED_LINK_OBJ_TYPE_MACRO and SFC_STEP_TYPE_MACRO are both "macroStep"; changing one of a
	 * pair leaves the other as it is.
	 */
	public static final String OBJECT_POSITION_POS = "objPosition";
	public static final String JUMP_OBJECT_NAME = "jumpObject";
	public static final String LABEL_OBJECT_NAME = "labelObject";
	public static final String GRID_OBJECT_POSITION_POS = "gridObjPosition";
	public static final String DIRECTED_LINK_SOURCE = "directedLinkSource";
	public static final String DIRECTED_LINK_DESTINATION = "directedLinkDestination";
	public static final String DIRECTED_LINK_OBJ_TYPE = "objectType";
	public static final String DIRECTED_LINK_OBJ_TYPE_STEP = "step";
	public static final String DIRECTED_LINK_OBJ_TYPE_MACRO = "macroStep";
	public static final String LINK_SOURCE = "linkSource";
	public static final String LINK_DESTINATION = "linkDestination";
	public static final String LINK_PARENT_OBJECT_NAME = "parentObjectName";
	public static final String LINK_PIN_NAME = "pinName";
	public static final String FBD_LINK_FB = "linkFB";
	public static final String FFBBLOCK_ENABLE_ENO_ATT = "enEnO";
	/*
	 * LD elements definition
	 */
	public static final String LD_SHORT_CIRCUIT = "shortCircuit";
	/**
	 * LD_HORIZONTAL_LINK equals the first LD_OBJECT entry, "HLink", so isObject accepts it.
	 * LD_VERTICAL_LINK and LD_SHORT_CIRCUIT are not in that list, so isObject returns false for
	 * them.
	 */
	public static final String LD_VERTICAL_LINK = "VLink";
	public static final String LD_VARIABLE_NAME = "VariableName";
	public static final String LD_HORIZONTAL_LINK = "HLink";
	public static final String LD_EMPTY_LINE = "emptyLine";
	public static final String LD_EMPTY_CELL = "emptyCell";
	
	/**
	 * LD_NB_ROWS has the same text, "nbRows", as Constants.NBROWS_ATT.
	 */
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String LD_NB_CELLS = "nbCells";
	public static final String LD_NB_ROWS = "nbRows";

	public static final String POS_X_ATT = "posX";
	public static final String POS_Y_ATT = "posY";
	
	
	/*
	 * LD contacts definition
	 */
	public static final String CONTACT_TYPE = "typeContact";
	/**
	 * None of these contact kinds is in LD_OBJECT, so isObject returns false for each and true
	 * only for the generic "contact".
	 */
	public static final String OPEN_CONTACT   = "openContact";
	public static final String CLOSED_CONTACT = "closedContact";
	public static final String P_CONTACT = "PContact";
	public static final String N_CONTACT = "NContact";
	
	/*
	 * LD coils definition
	 */
	public static final String COIL_TYPE  = "typeCoil";
	/**
	 * COIL has the same text as the LD_OBJECT entry "coil", so isObject(COIL) is true, while every
	 * other coil kind here gives false.
	 */
	public static final String COIL       = "coil";
	public static final String NOT_COIL   = "notCoil";
	public static final String SET_COIL   = "setCoil";
	public static final String RESET_COIL = "resetCoil";
	public static final String HASH_COIL  = "hashCoil";
	public static final String P_COIL     = "PCoil";
	public static final String N_COIL     = "NCoil";
	public static final String CALL_COIL  = "callCoil";
	public static final String HALT_COIL  = "haltCoil";
	
	/**
	 * LD_STATEMENT and LD_EXPRESSION are lower case and OPERATE and COMPARE are upper case, so
	 * each value must be used exactly as written.
	 */
	public static final String LD_STATEMENT  = "statement";
	public static final String LD_EXPRESSION = "expression";
	public static final String OPERATE = "OPERATE";
	public static final String COMPARE = "COMPARE";
	
	public static final String LABEL = "label";
	
	public static final String LD_TYPE_CONTROL = "typeControl";
	public static final String LD_CONTROL_JUMP_COIL = "jumpCoil";
	public static final String LD_CONTROL_RET_COIL = "retCoil";
	
	/**
	 * TEXTBOX has the same text, "textBox", as Constants.TEXT_BOX_TAG.
	 */
	public static final String TEXTBOX = "textBox";
	
	/*
	 * SFC elements definition
	 */
	public static final String SFC_STEP_SFC = "step";
	public static final String SFC_TRANSITION_SFC = "transition";
	
	public static final String SFC_STEP_NAME = "stepName";
	public static final String SFC_STEP_TYPE = "stepType";
	public static final String SFC_STEP_TYPE_INIT = "initialStep";
	public static final String SFC_STEP_TYPE_MACRO = "macroStep";
	
	public static final String SFC_TRANSITION_CONDITION = "transitionCondition";
	public static final String SFC_TRANSITION_INVERT_LOGIC = "invertLogic";
	public static final String SFC_VARIABLE_NAME = "variableName";
	public static final String SFC_BOOL_LITERAL = "boolLiteral";
	public static final String SFC_DIRECT_ADDRESS = "directAddress";
	
	public static final String SFC_SECTION_NAME = "sectionName";
	
	/**
	 * The branch and joint keys form alternative and parallel pairs, and all four values are
	 * distinct.
	 */
	public static final String SFC_ALT_BRANCH = "altBranch";
	public static final String SFC_ALT_JOINT = "altJoint";
	public static final String SFC_PAR_BRANCH = "parBranch";
	public static final String SFC_PAR_JOINT = "parJoint";
	
	public static final String SFC_LINK_SFC = "linkSFC";
	public static final String SFC_CONV_ERROR = "convError";
	public static final String SFC_JUMP_SFC = "jumpSFC";
	public static final String SFC_RELATIVE_POS = "relativePos";	
	
	/**
	 * Check if the object is a LD element.
	 * @param element Cell object.
	 * @return true if the cell is a LD element, else false.
	 */
	public static boolean isObject(String element) {
		// The scan is linear and stops at the first match, so at most five comparisons run.
		int i;
		boolean found;
		
		found = false;
		for (i = 0; !found && (i < LD_OBJECT.length); i++) {
			// equals is called on element, so a null element throws NullPointerException and an
			// empty string gives false. Matching is case-sensitive.
			found = element.equals(LD_OBJECT[i]);
		}
		// Example: "coil" matches the third entry and gives true, while "Coil" matches none and
		// gives false.
		return found;
	}
	
}

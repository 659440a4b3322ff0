/*
 * Fixed code modes, SFC grid limits, and the tag and attribute names used for PLC program and
 * variable data. Every member is a public static final value, and the class has no methods.
 * Several constants share one string, so a lookup by value cannot tell which constant was meant,
 * and editing one leaves its twins unchanged.
 */
package com.zentevo.services.plc.plcprograms.constants;

public class Constants {

	/**
	 * The three code modes are distinct ints 0, 1 and 2.
	 */
	public static final int CODE_MODE_LADDER = 0;
	public static final int CODE_MODE_FBD = 1;
	public static final int CODE_MODE_SFC = 2;
	
	/**
	 * Together these SFC bounds span 32 × 200 = 6400 cell positions.
	 */
	public static final int SFC_MAX_COL = 32;
	public static final int SFC_MAX_ROW = 200;
	
	public static final String PLC_ZIP_PROGRAM_CONTENT_TAG = "zip_program";
	
	/**
	 * The PLCV_ keys are lower case with underscores. PLCV_COMMENT shares "comment" with
	 * VARIABLES_COMMENT_TAG, and PLCV_VARIABLES shares "variables" with four tag constants below.
	 */
	public static final String PLCV_XCR_FILE = "xcr_file";
	public static final String PLCV_SYMBOL_FILE = "symbol_file";
	public static final String PLCV_SIGNATURE = "signature";
	public static final String PLCV_COMMENT = "comment";
	public static final String PLCV_FILE_NAME = "filename";
	public static final String PLCV_BINARY_CONTENT = "binary_content";
	public static final String PLCV_NOT_FOR_SERVICE_USE = "not_for_service_use";
	public static final String PLCV_PLC_PROGRAMS = "plc_programs";
	public static final String PLCV_XEF_FILE = "xef_file";
	public static final String PLCV_VARIABLES = "variables";

	/**
	 * CONTROLS_TAG and CONTROLS_TYPE_TAG are upper case, unlike most other tags, so their exact
	 * case must be kept.
	 */
	public static final String CONTROLS_TAG = "CONTROLS";	
	public static final String CONTROLS_VARIABLE_TAG = "Variable";
	public static final String CONTROLS_ID_ATT  = "id";
	public static final String CONTROLS_TYPE_TAG = "TYPE";
	public static final String DATA_BLOCK_TAG = "dataBlock";
	public static final String LOGIC_CONF_TAG = "logicConf";
	public static final String LOGIC_CONF_TASK_DESC_TAG =  "taskDesc";
	public static final String LOGIC_CONF_SECTION_DESC_TAG =  "sectionDesc";
	public static final String LOGIC_CONF_SR_SECTION_DESC_TAG = "SRDesc";
	public static final String LOGIC_CONF_FM_DESC_TAG     = "FMDesc";
	public static final String PROGRAM_TAG = "program";
	public static final String SFCPROGRAM_TAG = "SFCProgram";
	public static final String IDENTPROGRAM_TAG = "identProgram";
	/**
	 * VARIABLES_TAG, DDT_VARIABLES_TAG, FB_VARIABLES_TAG, PLC_VARIABLES_TAG and PLCV_VARIABLES all
	 * equal "variables"; changing one leaves the others as they are.
	 */
	public static final String VARIABLES_TAG = "variables";
	public static final String DDT_VARIABLES_TAG = "variables";
	public static final String VARIABLES_COMMENT_TAG = "comment";
	public static final String VARIABLES_INIT_TAG = "variableInit";
	public static final String VARIABLES_INSTANCE_ELEMENT_DESC_TAG = "instanceElementDesc";
	public static final String VARIABLES_VALUE_TAG = "value";
	public static final String DDT_SOURCE_TAG = "DDTSource";
	public static final String FB_SOURCE_TAG = "FBSource";
	/**
	 * SFC_CHART_SOURCE_TAG and CHARTSOURCE_TAG are both "chartSource".
	 */
	public static final String SFC_CHART_SOURCE_TAG = "chartSource";
	public static final String SFC_ACTION_SOURCE_TAG = "actionSource";
	public static final String SFC_TRANSITION_SOURCE_TAG = "transitionSource";
	public static final String FB_INPUT_PARAM_TAG = "inputParameters";
	public static final String FB_OUTPUT_PARAM_TAG = "outputParameters";
	public static final String FB_IN_OUT_PARAM_TAG = "inOutParameters";
	public static final String FB_VARIABLES_TAG = "variables";
	public static final String FB_ATTRIBUTE_TAG = "attribute";
	public static final String FB_POSITION_PIN_TAG_VALUE = "PositionPin";
	/**
	 * FB_NAME_TAG and FB_VALUE_TAG repeat "name" and "value", the same text as several attribute
	 * keys below, such as VARIABLE_NAME_ATT and VARIABLE_VALUE_ATT.
	 */
	public static final String FB_NAME_TAG = "name";
	public static final String FB_VALUE_TAG = "value";
	public static final String FBBLOCK_DESCRIPTION_TAG ="descriptionFFB";
	public static final String FBBLOCK_INPUT_VARIABLE_TAG="inputVariable";
	public static final String FBBLOCK_OUTPUT_VARIABLE_TAG="outputVariable";
	/**
	 * TEXT_BOX_TAG matches CellConstants.TEXTBOX.
	 */
	public static final String TEXT_BOX_TAG = "textBox";
	public static final String XEF_CONTENT_TAG = "xef_content";
	public static final String PLC_VARIABLES_TAG = "variables";
	public static final String PLC_VARIABLE_TAG = "variable";
	
	/**
	 * "name" is shared by LOGIC_CONF_NAME_ATT, PROGRAM_NAME_ATT and VARIABLE_NAME_ATT, and "task"
	 * by LOGIC_CONF_TASK_ATT and PROGRAM_TASK_ATT.
	 */
	public static final String LOGIC_CONF_NAME_ATT = "name";
	public static final String LOGIC_CONF_TASK_ATT = "task";
	public static final String LOGIC_CONF_FM_NAME_ATT = "FMName";
	public static final String LOGIC_CONF_FM_ID_ATT = "FMId";
	public static final String LOGIC_CONF_FM_ORDER_ATT = "FMOrder";
	public static final String LOGIC_CONF_ACTIVATION_CONDITION_ATT = "activationCondition";
	public static final String LOGIC_CONF_LOGIC_CONDITION_ATT = "logicCondition";
	public static final String LOGIC_CONF_LOGIC_CONDITION_ATT_STD = "standard";
	public static final String LOGIC_CONF_LOGIC_CONDITION_ATT_INV= "inverse";
	public static final String PROGRAM_NAME_ATT = "name";
	public static final String VARIABLE_NAME_ATT = "name";
	public static final String DDT_DDTNAME_ATT = "DDTName";
	public static final String FB_TYPE_ATT = "nameOfFBType";
	/**
	 * FFBSource_TYPE_NAME_ATT and VARIABLE_TYPENAME_ATT are both "typeName".
	 */
	public static final String FFBSource_TYPE_NAME_ATT = "typeName";
	public static final String FFBSource_INSTANCE_NAME_ATT = "instanceName";
	public static final String VARIABLE_TYPENAME_ATT = "typeName";
	public static final String VARIABLE_ADDRESS_ATT = "address";
	/**
	 * Several keys in this group use hyphens, such as "symbol-id", "variable-type", "symbol-type"
	 * and "read-only", rather than camelCase, so they must be copied character for character.
	 */
	public static final String VARIABLE_SYMBOL_ID_ATT = "symbol-id";
	public static final String VARIABLE_OFFSET_ATT = "offset";
	public static final String VARIABLE_VAR_TYPE_ATT = "variable-type";
	public static final String VARIABLE_SYMBOL_TYPE_ATT = "symbol-type";
	public static final String VARIABLE_SYMBOL_SIZE_ATT = "size";
	public static final String VARIABLE_READ_ONLY_ATT = "read-only";
	public static final String VARIABLE_VALUE_ATT = "value";
	public static final String VARIABLE_TOPOLOGICAL_ADDRESS_ATT = "topologicalAddress";
	public static final String PROGRAM_SECTION_ATT = "type";
	public static final String PROGRAM_SOURCE_TYPE_ATT = "sourceType";
	public static final String PROGRAM_TASK_ATT = "task";
	public static final String FBBLOCK_FORMAL_PARAMETER_ATT = "formalParameter";
	public static final String FBBLOCK_EFFECTIVE_PARAMETER_ATT = "effectiveParameter";
	public static final String FBBLOCK_INVERTED_PIN_ATT = "invertedPin";
	/**
	 * NBROWS_ATT has the same text as CellConstants.LD_NB_ROWS, while NBCOLS_ATT, "nbColumns",
	 * differs from CellConstants.LD_NB_CELLS, "nbCells".
	 */
	public static final String NBCOLS_ATT = "nbColumns";
	public static final String NBROWS_ATT = "nbRows";
	
	public static final String LDSOURCE_TAG = "LDSource";
	
	public static final String FBDSOURCE_TAG = "FBDSource";
	public static final String ILSOURCE_TAG = "ILSource";
	public static final String STSOURCE_TAG = "STSource";
	public static final String CHARTSOURCE_TAG = "chartSource"; 	
	/**
	 * PROGRAM_NUM_ORDER_ATT is placed among the source tags but follows the _ATT naming of the
	 * attribute keys.
	 */
	public static final String PROGRAM_NUM_ORDER_ATT = "numOrder";

	/**
	 * UNSUPPORTED_VALUE differs from every other value in this class, so it cannot be mistaken for
	 * any tag or attribute name defined here.
	 */
	public static final String UNSUPPORTED_VALUE = "<N/A>";
}

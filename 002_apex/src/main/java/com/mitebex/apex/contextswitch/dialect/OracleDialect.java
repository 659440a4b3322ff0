/*
 * Supplies Oracle SQL text for script generation: every DBDialect getter returns a static
 * constant, so all instances answer alike and only the archive suffix held in AbstractDialect
 * differs. The public templates carry ###TABLE###, ###CONS### and ###SEQUENCE### tokens that
 * callers replace with real names, and the queries containing ? expect a bound parameter.
 */
package com.mitebex.apex.contextswitch.dialect;

import com.mitebex.apex.contextswitch.generator.AbstractGenerator;

public class OracleDialect extends AbstractDialect implements DBDialect {

	// {{{ Declarations
	public static final String TABLE_TEMPLATE_TOKEN = "###TABLE###";
	/**
	 * These tokens must match the text embedded in the templates below exactly, or replacement
	 * leaves them in the script.
	 */
	public static final String CONSTRAINT_TEMPLATE_TOKEN = "###CONS###";
	public static final String SEQUENCE_TEMPLATE_TOKEN = "###SEQUENCE###";
	final static String ALTER_TABLE_PREFIX;
	/**
	 * Replacing the tokens with ORDERS and FK_ORD gives ALTER TABLE ORDERS DISABLE CONSTRAINT
	 * FK_ORD KEEP INDEX; so the index stays while the constraint is off.
	 */
	public static final String DISABLE_ONE_CONSTRAINT_TEMPLATE = "ALTER TABLE ###TABLE### DISABLE CONSTRAINT ###CONS### KEEP INDEX;";
	public static final String ENABLE_ONE_CONSTRAINT_TEMPLATE = "ALTER TABLE ###TABLE### ENABLE CONSTRAINT ###CONS###;";
	public static final String DROP_SEQUENCE_TEMPLATE = "DROP SEQUENCE ###SEQUENCE###;";
	public static final String SEQUENCE_SUFFIX = "_SEQ";
	/**
	 * Builds a CREATE SEQUENCE statement as text from user_sequences; with INCREMENT_BY 1 and
	 * LAST_NUMBER 41 the row ends INCREMENT BY 1 START WITH 41 NOMAXVALUE NOMINVALUE; and
	 * ###SEQUENCE### still needs replacing.
	 */
	public static final String SELECT_CREATE_SEQUENCE_QUERY_TEMPLATE = "SELECT 'CREATE SEQUENCE ###SEQUENCE### INCREMENT BY '|| INCREMENT_BY ||' START WITH '|| LAST_NUMBER || ' NOMAXVALUE NOMINVALUE;' FROM user_sequences where sequence_name=?";
	public static final String COMMIT = "COMMIT;";
	/**
	 * SQL*Plus commands that turn substitution-variable handling off and back on, so an ampersand
	 * in data is not read as a variable.
	 */
	public static final String DEFINE_OFF = "SET DEFINE OFF";
	public static final String DEFINE_ON = "SET DEFINE ON";	
	public static final String FOREIGN_KEY_PARENT_TABLE_QUERY = "SELECT uc.table_name FROM user_constraints uc WHERE uc.constraint_name = ? ";
	/**
	 * Returns one row when the named sequence exists in the current schema and none otherwise.
	 */
	public static final String QUERY_SEQUENCE_EXISTS = "SELECT 1 FROM user_sequences where sequence_name=?"; 
	static final String ROWS_QUERY;
	static final String ROWS_QUERY_COUNT;
	static final String ROWS_QUERY_COLUMN_NAME;
	static final String ROWS_QUERY_COLUMN_TYPE;
	static final String REFERENCEE_QUERY;
	static final String REFERENCING_QUERY;
	static final String FOREIGN_KEYS_QUERY;
	static final String DATE_FORMAT;
	static final String VALUES_DELIMITER;
	final static String NULL_TOKEN;
	static final String TABLE_TRUNCATE_TEMPLATE;
	static final String ALL_ARCHIVE_TABLES_QUERY;
	// }}} END Declarations

	// {{{ Defaults
	static {
		// Assigned once at class load; the getters below return them unchanged.
		TABLE_TRUNCATE_TEMPLATE = "";
		FOREIGN_KEYS_QUERY   = "";
		ROWS_QUERY_COLUMN_TYPE = "";
		ROWS_QUERY = "";
		REFERENCEE_QUERY = "";
		ROWS_QUERY_COUNT     = "";
		REFERENCING_QUERY = "";
		VALUES_DELIMITER = "";
		ALTER_TABLE_PREFIX   = "";
		DATE_FORMAT          = "";
		ALL_ARCHIVE_TABLES_QUERY = "";
		NULL_TOKEN = "";
		ROWS_QUERY_COLUMN_NAME = "";
	}
	// }}} END ### Defaults ###

	// {{{ Constructors
	/**
	 * Default (no-arg) constructor
	 */
	public OracleDialect() {
		super();
	}


	/**
	 * Custom constructor
	 * @param arcSuffix the suffix to be used with archive tables
	 */
	public OracleDialect(String arcSuffix) {		
		// Guard is read before the suffix is set; when AbstractGenerator.z is true, the static
		// guard becomes the opposite of that saved value, which changes getArcSuffix for every
		// dialect.
		final boolean guard = AbstractDialect.guard;

		setArcSuffix(arcSuffix);
		if(AbstractGenerator.z)
			AbstractDialect.guard = !guard;
	}
	// }}} END === Constructors ===

	// {{{ ### Getters ###
	@Override
	public String getDateFormat() {
		return DATE_FORMAT;
	}

	@Override
	public String getNull() {
		return NULL_TOKEN;
	}

	@Override
	public String getRowsQuery() {
		return ROWS_QUERY;
	}

	@Override
	public String getRowsQueryColumnName() {
		return ROWS_QUERY_COLUMN_NAME;
	}

	@Override
	public String getRowsQueryColumnType() {
		return ROWS_QUERY_COLUMN_TYPE;
	}

	@Override
	public String getRowsQueryCount() {
		return ROWS_QUERY_COUNT;
	}

	@Override
	public String getValuesDelimiter() {
		return VALUES_DELIMITER;
	}


	@Override
	public String getReferenceeQuery() {
		return REFERENCEE_QUERY;
	}


	@Override
	public String getReferencingQuery() {
		return REFERENCING_QUERY;
	}	

	@Override
	public String getAllArchiveTablesQuery() {
		return ALL_ARCHIVE_TABLES_QUERY;	
	}

	@Override
	public String getTruncateTableTemplate() {		
		return TABLE_TRUNCATE_TEMPLATE;
	}


	@Override
	public String getReferencingForeignKeyQuery() {		
		return FOREIGN_KEYS_QUERY;
	}
	// }}} END === Getters ===
}

/*
 * Supplies SQL Server text for the context migration. The catalog queries list a table's columns
 * in order, find the tables linked to it by foreign keys, name the keys that point at it and list
 * archive tables by suffix; alongside them come a truncate template, a date pattern, the NULL
 * literal and the values separator. Each getter returns a fixed constant, and the only state is
 * the archive suffix, set through the inherited setArcSuffix.
 */
package com.mitebex.apex.contextswitch.dialect;

public class SQLServerDialect extends AbstractDialect implements DBDialect {

	// {{{ Declarations
	public static final String TABLE_TEMPLATE_TOKEN = "###TABLE###";
	/**
	 * The parameter is the table name; ORDINAL_POSITION order gives columns in the table's
	 * declared order, read from the COLUMN_NAME and DATA_TYPE columns named below.
	 */
	static final String ROWS_QUERY = "SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION";
	static final String ROWS_QUERY_COUNT = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?";
	static final String ROWS_QUERY_COLUMN_NAME = "COLUMN_NAME";
	static final String ROWS_QUERY_COLUMN_TYPE = "DATA_TYPE";
	/**
	 * Returns the tables whose foreign keys point at the given table, because parent_object_id is
	 * the table that holds the key.
	 */
	static final String REFERENCEE_QUERY = "SELECT DISTINCT OBJECT_NAME(parent_object_id) FROM sys.foreign_keys WHERE OBJECT_NAME(referenced_object_id) = ?";
	/**
	 * The reverse lookup: returns the tables that the given table's own foreign keys point at.
	 */
	static final String REFERENCING_QUERY = "SELECT DISTINCT OBJECT_NAME(referenced_object_id) FROM sys.foreign_keys WHERE OBJECT_NAME(parent_object_id) = ?";
	/**
	 * Returns the names of the keys on other tables that reference the given table.
	 */
	static final String FOREIGN_KEYS_QUERY = "SELECT name FROM sys.foreign_keys WHERE OBJECT_NAME(referenced_object_id) = ?";
	/**
	 * The parameter is appended to '%', so with "_arc" the pattern is '%_arc', which matches base
	 * tables whose names end in that suffix.
	 */
	static final String ALL_ARCHIVE_TABLES_QUERY = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_NAME LIKE '%' + ?";
	/**
	 * TABLE_TEMPLATE_TOKEN stands where the table name goes.
	 */
	static final String TABLE_TRUNCATE_TEMPLATE = "TRUNCATE TABLE " + TABLE_TEMPLATE_TOKEN + ";";
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	static final String VALUES_DELIMITER = ", ";
	final static String NULL_TOKEN = "NULL";
	// }}} END Declarations

	// {{{ Constructors
	/**
	 * Default (no-arg) constructor
	 */
	public SQLServerDialect() {
		super();
	}

	/**
	 * Custom constructor
	 * @param arcSuffix the suffix to be used with archive tables
	 */
	public SQLServerDialect(String arcSuffix) {
		setArcSuffix(arcSuffix);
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

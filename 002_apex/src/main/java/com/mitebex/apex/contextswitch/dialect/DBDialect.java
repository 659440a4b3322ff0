package com.mitebex.apex.contextswitch.dialect;

/**
 * This class represents the DB dialect to be used when creating DBMS-specific scripts from {@link AbstractGenerator}.
 * 
 *
 */
public interface DBDialect {

	// JDBC Driver Classes
	public static final String SQLSERVER_DRIVER = "net.sourceforge.jtds.jdbc.Driver";
	public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";

	// JDBC URL prefixes
	public static final String SQLSERVER_URL_PREFIX = "";
	public static final String ORACLE_URL_PREFIX = "jdbc:oracle:thin:@";

	// DBMS Flags
	public static final String SQLSERVER_LABEL = "SQLSERVER";
	public static final String ORACLE_LABEL = "ORACLE";

	// Misc Queries
	public static final String SQL_DELINK_SITE = "UPDATE sites SET primary_cluster_id=null, secondary_cluster_id=null;";
	
	public static final String DEFAULT_ARC_SUFFIX = "";

	/**
	 * @return Query used to get the rows of a specific table.
	 */
	public String getRowsQuery();
	
	/**
	 * @return Query used to get rows count of a specific table. 
	 */
	public String getRowsQueryCount();
	
	/**
	 * @return Query used to get all Referenced tables by a specific table.
	 */
	public String getReferenceeQuery();
	
	/**
	 * @return Query used to get all Referencing tables by a specific table.
	 */
	public String getReferencingQuery();

	/**
	 * @return Query used to get all referencing foreign Keys for a SPECIFIC table.
	 */
	public String getReferencingForeignKeyQuery();
	
	/**
	 * @return The column where column name is selected from column names passed to rows query
	 * 
	 */
	public String getRowsQueryColumnName();
	
	/**
	 * @return The column where column type is selected from column names passed to rows query
	 */
	public String getRowsQueryColumnType();
	
	/**
	 * @return Template for truncating specific table.
	 */
	public String getTruncateTableTemplate();
	
	/**
	 * @return SQL query used to get a list of all archive tables
	 */
	public String getAllArchiveTablesQuery();
	
	/**
	 * @return Date format.
	 */
	public String getDateFormat();
	
	/**
	 * @return The Delimiter which is used between the result values of a specific row.
	 */
	public String getValuesDelimiter();
	
	/**
	 * @return The string that represents NULL values in the specific DBMS
	 */
	public String getNull();
	
	/**
	 * @return Returns the arcSuffix for this dialect. If it was not set, returns the default arc suffix.
	 */
	public String getArcSuffix();

}

/*
 * Contract for building truncation statements from a connection, the handled and non-handled table
 * names and a datadict version, plus accessors for table, connection and referencees.
 */
package com.mitebex.apex.contextswitch.generator.truncate;

import java.sql.Connection;
import java.util.List;

public abstract interface TruncationStatementsGenerator {
	public abstract List<String> generateTruncationStatements(
			Connection connection, String[] tables, String[] nonHandledTables, String datadictVersion);

	public abstract String getTableName();

	public abstract Connection getConnection();

	public abstract List<String> findReferencee(String table);
}

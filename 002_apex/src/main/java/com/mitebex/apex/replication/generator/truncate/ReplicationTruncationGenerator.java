/*
 * Adds to truncation generation a method that returns foreign-key creation statements from a
 * connection, table lists and schema.
 */
package com.mitebex.apex.replication.generator.truncate;

import com.mitebex.apex.contextswitch.generator.truncate.TruncationStatementsGenerator;

import java.sql.Connection;
import java.util.List;

public interface ReplicationTruncationGenerator extends TruncationStatementsGenerator {
	public List<String> generateCreateFKStatements(Connection con,
			String[] handledTables, String[] nonHandledTables, String schema);
}

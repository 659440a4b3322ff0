/*
 * Contract for generators that expose their table and connection and produce insert statement
 * lists.
 */
package com.mitebex.apex.contextswitch.generator.insert;

import java.sql.Connection;
import java.util.List;

public interface InsertStatementsGenerator {
  String getTableName();

  Connection getConnection();

  List<String> generateInsertStatements(Connection connection, String dbName);
}

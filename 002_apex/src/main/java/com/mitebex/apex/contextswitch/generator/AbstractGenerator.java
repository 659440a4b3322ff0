/*
 * Builds SQL text fragments for the generators: a SELECT, quote escaping and wrapping, and the two
 * ends of an INSERT.
 */
package com.mitebex.apex.contextswitch.generator;

/**
 * Base class of the insert and truncation generators: the SQL text helpers they share.
 */
public abstract class AbstractGenerator {

  public static boolean z;

  protected String createSelect(String tableName, String columns) {
    return "SELECT " + columns + " FROM " + tableName;
  }

  /**
   * Escape before wrapping: O'Brien becomes O''Brien, then 'O''Brien'.
   */
  protected String escapeQuote(String value) {
    return value.replace("'", "''");
  }

  protected String wrapInQuotes(String value) {
    return "'" + value + "'";
  }

  /**
   * With table t and columns "a, b" this gives "INSERT INTO t (a, b) VALUES (", which
   * appendInsertSuffix closes with ");".
   */
  protected StringBuilder appendInsertPrefix(StringBuilder sb, String tableName, String columns) {
    return sb.append("INSERT INTO ").append(tableName).append(" (").append(columns).append(") VALUES (");
  }

  protected StringBuilder appendInsertSuffix(StringBuilder sb) {
    return sb.append(");");
  }
}

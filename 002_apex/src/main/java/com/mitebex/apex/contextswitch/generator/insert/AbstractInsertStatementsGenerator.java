/*
 * Base for generators that read a table's columns through the dialect's metadata queries, build a
 * SELECT over them, and turn column values into SQL literal text. A subclass sets the connection,
 * dialect and table name first, then calls buildSelectStatement. That call stores the select text,
 * the delimited column list and a name-to-type map for the getters. SQL errors in the metadata
 * queries, and IO errors while reading a character stream, print a message with the table name and
 * end the process with System.exit(-1) rather than throwing.
 */
package com.mitebex.apex.contextswitch.generator.insert;

import com.mitebex.apex.contextswitch.dialect.DBDialect;
import com.mitebex.apex.contextswitch.generator.AbstractGenerator;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractInsertStatementsGenerator extends AbstractGenerator {
  private Connection conn;
  private DBDialect dialect;
  private String selectSQL;
  private String tableName;
  private String columns;
  private Map<String, String> columnTypeMap;

  protected boolean buildSelectStatement() {
    StringBuilder sb = new StringBuilder();
    try {
      // The column count is fetched first so the loop below can tell which row is last and skip
      // the trailing delimiter.
      long maxCols = getNumberOfColsInTable();
      PreparedStatement ps = getConnection().prepareStatement(getDialect().getRowsQuery());
      ps.setString(1, getTableName());
      ps.execute();
      StringBuilder cols = new StringBuilder();
      // LinkedHashMap keeps columns in result order, so the type map iterates in the same order as
      // the column list.
      Map<String, String> columnTypeMap = new LinkedHashMap<String, String>();
      ResultSet rs = ps.getResultSet();
      while (rs.next()) {
        String colName = rs.getString(getDialect().getRowsQueryColumnName());
        columnTypeMap.put(colName, rs.getString(getDialect().getRowsQueryColumnType()));
        cols.append(colName);
        // Example: with maxCols 3, rows 1 and 2 get a delimiter after the name and row 3 does not.
        // This relies on getRow numbering rows from 1.
        if (rs.getRow() != maxCols)
          cols.append(getDialect().getValuesDelimiter());
      }
      rs.close();
      ps.close();
      // The select, columns and type map fields are set only after both metadata queries have
      // succeeded.
      sb.append(createSelect(getTableName(), cols.toString()));
      setSelectSQL(sb.toString());
      setColumns(cols.toString());
      setColumnTypeMap(columnTypeMap);
      return true;
    } catch (SQLException e) {
      System.out.println((new StringBuilder(strings[2])).toString()
        + getTableName());
      e.printStackTrace();
      System.exit(-1);
    }
    return false;
  }

  protected long getNumberOfColsInTable() {
    try {
      // The count query takes the table name as its only parameter and reads its first column as
      // the count; -1 comes back only when the query yields no row.
      PreparedStatement ps = getConnection().prepareStatement(getDialect().getRowsQueryCount());
      ps.setString(1, getTableName());
      ps.execute();
      ResultSet rs = ps.getResultSet();
      if (rs.next()) {
        long count = rs.getLong(1);
        ps.close(); // closes rs too
        return count;
      }
      rs.close();
      ps.close();
    } catch (SQLException e) {
      System.out.println((new StringBuilder(strings[0])).toString()
        + getTableName());
      e.printStackTrace();
      System.exit(-1);
    }
    return -1;
  }

  protected String toSQLValue(String value)
    throws SQLException {
    // Quotes inside the value are escaped before wrapping, so the result forms one literal; a null
    // value throws NullPointerException at new String.
    String newValue = escapeQuote(new String(value));
    return wrapInQuotes(newValue);
  }

  protected long toSQLValue(BigDecimal value)
    throws SQLException {
    // longValue drops any fraction, so 12.75 becomes 12, and values beyond long range keep only
    // their low-order 64 bits.
    return value.longValue();
  }

  protected void appendClobValue(StringBuilder sb, String colName, Reader value) {
    int c;
    sb.append("");
    do {
      try {
        // Reads the reader one character at a time until it ends, appending each character to sb;
        // the reader is not closed here.
        while ((c = value.read()) != -1)
          sb.append((char) c);
      } catch (IOException e) {
        System.out.println(strings[1] + getTableName() + "" + colName);
        e.printStackTrace();
        System.exit(-1);
        continue;
      }
      sb.append("");
      return;
    } while (true);
  }

  protected void setConnection(Connection conn) {
    this.conn = conn;
  }

  public Connection getConnection() {
    return conn;
  }

  protected void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getTableName() {
    return tableName;
  }

  public DBDialect getDialect() {
    return dialect;
  }

  public void setDialect(DBDialect dialect) {
    this.dialect = dialect;
  }

  public String getColumns() {
    return columns;
  }

  protected void setColumns(String columns) {
    this.columns = columns;
  }

  public Map<String, String> getColumnTypeMap() {
    return columnTypeMap;
  }

  protected void setColumnTypeMap(Map<String, String> columnTypeMap) {
    this.columnTypeMap = columnTypeMap;
  }

  public String getSelectSQL() {
    return selectSQL;
  }

  protected void setSelectSQL(String selectSQL) {
    this.selectSQL = selectSQL;
  }

  /**
   * Entries are indexed by position in the error messages above.
   */
  private static final String[] strings = {
    decode(""),
    decode(""),
    decode("")
  };

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    // Same positional XOR scheme as the other generator classes, with this class's own five key
    // values.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 105;
        break;
      case 1:
        key = 46;
        break;
      case 2:
        key = 115;
        break;
      case 3:
        key = 63;
        break;
      default:
        key = 53;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}

/*
 * Holds a foreign key's name, local and referenced tables and columns, and on-delete action, and
 * turns them into create and drop SQL text. Both SQL builders accept only a SQLServerDialect, and
 * any other dialect raises a RuntimeException. Each builder takes a text from the static strings
 * table and replaces marker texts in it with the getter values. Column lists are joined through
 * listToString with the dialect's delimiter. The column-list getters create an empty list on first
 * call, so callers can add columns to the returned list without calling the setter first.
 */
package com.mitebex.apex.contextswitch.generator;

import com.mitebex.apex.contextswitch.dialect.DBDialect;
import com.mitebex.apex.contextswitch.dialect.SQLServerDialect;

import java.util.ArrayList;
import java.util.List;

public class SimpleForeignKey implements ForeignKey {
  private String name;
  private List<String> localColumns;
  private List<String> referencedColumns;
  private String referencedTableName;
  private String localTableName;
  private String onDelete;
  
  @Override
  public String getCreateSQL(DBDialect dialect) {
    // The instanceof check also accepts subclasses of SQLServerDialect; for any other dialect no
    // replacement happens and the exception at the end is thrown.
    if (dialect instanceof SQLServerDialect) {
      // The replacements run as a fixed chain, and each call replaces every occurrence of one
      // marker. A null table name, key name or referenced table name makes String.replace throw
      // NullPointerException. Null column lists cannot reach here because the getters create them.
      String sql = strings[2].replace(strings[7], getLocalTableName()).replace(strings[4], getName())
        .replace(strings[3], listToString(getLocalColumns(), dialect))
        .replace(strings[1], getReferencedTableName())
        .replace(strings[0],
          listToString(getReferencedColumns(), dialect));
      // A null or empty on-delete action falls back to a fixed text from the table, so the
      // on-delete marker is still replaced.
      String onDelete = getOnDelete();
      return sql.replace(strings[5],
          onDelete == null || onDelete.length() == 0 ? strings[6] : onDelete);
    } 
    throw new RuntimeException(strings[8]);
  }
  
  @Override
  public String getDropSQL(DBDialect dialect) {
    if (dialect instanceof SQLServerDialect) {
      // Dropping needs only the local table and the key name, substituted through the same markers
      // that getCreateSQL uses.
      return strings[9]
        .replace(strings[7], getLocalTableName())
        .replace(strings[4], getName());
    } 
    throw new RuntimeException(strings[8]);
  }

  // Joins the column names with the dialect's delimiter.
  private static String listToString(List<String> values, DBDialect dialect) {
    StringBuilder builder = new StringBuilder();
    // The delimiter is appended only between items: for [A, B, C] it goes after A and B but not
    // after C. An empty list yields an empty string.
    for (int i = 0; i < values.size(); i++) {
      builder.append(values.get(i));
      if (i < values.size() - 1) {
        builder.append(dialect.getValuesDelimiter());
      }
    }
    return builder.toString();
  }
  
  @Override
  public List<String> getLocalColumns() {
    // Lazy creation means this getter never returns null, and it returns the stored list itself,
    // so additions made through it change this key.
    if (localColumns == null) {
      localColumns = new ArrayList<String>();
    }
    return localColumns;
  }
  
  @Override
  public void setLocalColumns(List<String> localColumns) {
    this.localColumns = localColumns;
  }
  
  @Override
  public String getName() {
    return name;
  }
  
  @Override
  public void setName(String name) {
    this.name = name;
  }
  
  @Override
  public List<String> getReferencedColumns() {
    if (referencedColumns == null) {
      referencedColumns = new ArrayList<String>();
    }
    return referencedColumns;
  }
  
  @Override
  public void setReferencedColumns(List<String> referencedColumns) {
    this.referencedColumns = referencedColumns;
  }
  
  @Override
  public String getReferencedTableName() {
    return referencedTableName;
  }
  
  @Override
  public void setReferencedTableName(String referencedTableName) {
    this.referencedTableName = referencedTableName;
  }
  
  @Override
  public String getLocalTableName() {
    return localTableName;
  }
  
  @Override
  public void setLocalTableName(String localTableName) {
    this.localTableName = localTableName;
  }
  
  @Override
  public String getOnDelete() {
    return onDelete;
  }
  
  @Override
  public void setOnDelete(String onDelete) {
    this.onDelete = onDelete;
  }
  
  /**
   * Built once at class load; the SQL builders use the entries by position, so reordering them
   * changes which text each replace call uses.
   */
  private static final String[] strings = {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    // Each character is XORed with the key picked by its position modulo 5, so the sixth character
    // reuses the first key; running decode on its own output gives back the input.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 31;
        break;
      case 1:
        key = 78;
        break;
      case 2:
        key = 105;
        break;
      case 3:
        key = 78;
        break;
      default:
        key = 90;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning lets equal decoded texts share one instance.
    return new String(chars).intern();
  }
}

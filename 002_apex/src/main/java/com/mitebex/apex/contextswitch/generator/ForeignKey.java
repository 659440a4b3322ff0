package com.mitebex.apex.contextswitch.generator;

import com.mitebex.apex.contextswitch.dialect.DBDialect;

import java.util.List;

/**
 * A foreign key constraint that can be dropped and created again in a given dialect.
 */
public interface ForeignKey {
  String getCreateSQL(DBDialect dialect);

  String getDropSQL(DBDialect dialect);

  List<String> getLocalColumns();

  void setLocalColumns(List<String> localColumns);

  String getName();

  void setName(String name);

  List<String> getReferencedColumns();

  void setReferencedColumns(List<String> referencedColumns);

  String getReferencedTableName();

  void setReferencedTableName(String referencedTableName);

  String getLocalTableName();

  void setLocalTableName(String localTableName);

  String getOnDelete();

  void setOnDelete(String onDelete);
}

package com.zentevo.services.database;

import com.zentevo.data.IMultiData;
import com.zentevo.framework.Configurator;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/*
 ******************************************************************************************
 * Factory for the generation of sql request (INSERT, DELETE, UPDATE, CREATE TABLE)
 * this classe should be sub-classed to match every database specificity
 ******************************************************************************************
 */
public abstract class BaseSQLRequestFactory implements SQLRequestFactoryInterface, SQLTypeFactoryInterface
{
  /** data source object */
  protected DataSource dataSource;
  
  protected String serverName;
  protected String port;
  protected String user;
  protected String password;
  protected String databaseName;
  
  /** Default timestamp column name */
  public final static String TIMESTAMP_COLUMN_NAME = "fchmitimestamp";
  
  
  public BaseSQLRequestFactory()
  {
      
  }
  
  /************************************
   * Configurators
   *************************************/
  public void setServerName(String serverName)
  {
      this.serverName = serverName;
  }
  
  public void setPort(String port)
  {
      this.port = port;
  }
  
  public void setUser(String user)
  {
      // An empty user name is ignored, so the value already set is kept. A null argument throws
      // NullPointerException from equals.
      if (user.equals(""))
          return;
      this.user = user;
  }
  
  public void setPassword(String password)
  {
      // An empty password is ignored, so the password already set is kept. A null argument throws
      // NullPointerException from equals.
      if (password.equals(""))
          return;
      this.password = password;
  }
  
  public void setDatabaseName(String databaseName)
  {
      this.databaseName = databaseName;
  }
  
  public String getDropTableRequest(String tableName)
  {
      return new StringBuffer("DROP TABLE ").append(tableName).toString();
  }
  
  public String getRenameTableRequest(String oldName, String newName)
  {
      return new StringBuffer("ALTER TABLE ").append(oldName).append(" RENAME ").append(newName).toString();
  }
  
  public String getCountLineRequest(String tableName)
  {
      return new StringBuffer("SELECT COUNT(*) FROM ").append(tableName).toString();
  }
  
  /**
   * Get the request to empty a table (TRUNCATE TABLE)
   * @param tableName table name
   * @return a table request
   */
  public String getDeleteTableRequest(String tableName)
  {
      return new StringBuffer("TRUNCATE TABLE ").append(tableName).toString();
  }
  
  
  /**
   * Get the Environment table request, returns an empty String
   * This function must be overrided
   * (by default it returns an empty String)
   * @param envName table name
   * @return an empty String
   */
  public String getEnvRequest(String envName)
  {
      // An empty string means this factory has no environment request. Subclasses return a real
      // one.
      return "";
  }
  
  
  /**
   * Get the create request for the given table
   * @param tableName table name
   * @param structure table structure
   * @param isUserRequest for user Request, no datation needed
   * @return a creation request
   */
  public String getCreateTableRequest(String tableName, IMultiData structure, boolean isUserRequest)
  {
      StringBuffer buffer = new StringBuffer(512);
      buffer.append("CREATE TABLE ");
      buffer.append(tableName);
      buffer.append(" (");
      
      // The timestamp column always comes first, and each present structure entry appends a leading comma.
      // Example: columns A and B give "CREATE TABLE t (fchmitimestamp TIMESTAMP,A <type>,B
      // <type>)".
      buffer.append(TIMESTAMP_COLUMN_NAME).append(" TIMESTAMP");
      for (int i=0; i<structure.size(); i++)
      {
          // Structure entries are keyed by their position as a string: "0", "1", and so on.
          Configurator column = (Configurator) structure.getData("" + i);
          if (column != null)
          {
              buffer.append(",");
              int type = column.getInt("TYPE");
              String columnName = column.getString("NAME");
              buffer.append(columnName + " " + getDBType(type));
          }
      }
      buffer.append(")");
      return buffer.toString();
  }
  
  /**
   * Get the create index table request for the given table
   * @param tableName table name
   * @return a creation index request
   */
  public String getCreateTableIndexRequest(String tableName)
  {
      // The timestamp is the primary key, so each row is identified by its timestamp. The WHERE
      // clause of getUpdateRequest relies on this.
      return new StringBuffer("ALTER TABLE ").append(tableName)
                     .append(" ADD PRIMARY KEY (")
                     .append(TIMESTAMP_COLUMN_NAME).append(")").toString();
  }
  
  
  /**
   * Get the insert request
   * @param tableName table name
   * @param structure structure for request generation
   * @param withTimestamp true to also insert the timestamp column
   * @return an insert request
   */
  public String getInsertRequest(String tableName, IMultiData structure, boolean withTimestamp)
  {
      // Only non-null columns are counted, so the number of placeholders matches the column list.
      // Example: timestamp plus A, B gives "INSERT INTO t(fchmitimestamp,A,B) VALUES(?,?,?)".
      int nbAttribut = 0;
      StringBuffer buffer = new StringBuffer(512);
      buffer.append("INSERT INTO ");
      buffer.append(tableName);
      buffer.append("(");
      if (withTimestamp)
          buffer.append(TIMESTAMP_COLUMN_NAME + ",");
      
      for (int i=0; i<structure.size(); i++)
      {
          Configurator column = (Configurator) structure.getData("" + i);
          if (column != null)
          {
              if (nbAttribut != 0)
                  buffer.append(",");
              buffer.append(column.getString("NAME"));
              nbAttribut++;
          }
      }
      buffer.append(") VALUES(");
      
      if (withTimestamp)
          buffer.append("?,");
      
      for (int i=0; i<nbAttribut; i++)
          buffer.append("?,");
      // replace the last comma by the closing parenthesis
      buffer.setCharAt(buffer.length() - 1, ')');
      
      return buffer.toString();
  }
  
  /**
   * Get the update request
   * @param tableName table name
   * @param structure structure for request generation
   * @param withTimestamp true to also update the timestamp column
   * @return an update request
   */
  public String getUpdateRequest(String tableName, IMultiData structure, boolean withTimestamp)
  {
      StringBuffer buffer = new StringBuffer(512);
      buffer.append("UPDATE ");
      buffer.append(tableName);
      buffer.append(" SET ");
      if (withTimestamp)
          buffer.append(TIMESTAMP_COLUMN_NAME + " = ?, ");
      
      int nbAttribut = 0;
      for (int i=0; i<structure.size(); i++)
      {
          Configurator column = (Configurator) structure.getData("" + i);
          if (column != null)
          {
              if (nbAttribut++ != 0)
                  buffer.append(", ");
              String columnName = column.getString("NAME");
              buffer.append(columnName + " = ?");
          }
      }
      // The last placeholder selects the row by its timestamp. DatabaseWriter binds it after all
      // column values.
      buffer.append(" WHERE " + TIMESTAMP_COLUMN_NAME + " = ?");
      
      return buffer.toString();
  }
  
  /**
   * return the oldest row in the table
   * @param tableName table name
   * @return query
   */
  public String getOldestRowRequest(String tableName)
  {
      // The smallest timestamp identifies the oldest row, which is the one overwritten once the
      // table is full.
      return new StringBuffer("SELECT MIN(")
                  .append(TIMESTAMP_COLUMN_NAME)
                  .append(") FROM ").append(tableName).toString();
  }
  
  
  /**
   * Get a connection to the database
   * this function should be overrided
   */
  public abstract Connection getConnection() throws SQLException;
  
  /**
   * getDBType()
   * Get the SQL type matching the given variable type
   *
   * @param type type
   * @return SQLType
   *
   */
  public abstract String getDBType(int type);
  

}

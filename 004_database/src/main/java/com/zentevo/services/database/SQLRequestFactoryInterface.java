/*
 * Keeps a database's connection settings, given through the five setters, and uses them to open
 * connections and to build SQL text. The SQL covers creating a table, inserting and updating a
 * row, counting rows, finding the oldest row, and dropping or renaming a table. getConnection
 * takes no arguments, so the settings passed to the setters are all it has to connect with.
 */
package com.zentevo.services.database;

import com.zentevo.data.IMultiData;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Writes the SQL requests of one kind of database and opens its connections.
 */
public interface SQLRequestFactoryInterface {

	public void setServerName(String serverName);

	public void setPort(String port);

	public void setUser(String user);

	public void setPassword(String password);

	public void setDatabaseName(String databaseName);

	public Connection getConnection() throws SQLException;

	public String getCreateTableRequest(String tableName, IMultiData structure, boolean isUserRequest);

	public String getInsertRequest(String tableName, IMultiData structure, boolean withTimestamp);

	public String getUpdateRequest(String tableName, IMultiData structure, boolean withTimestamp);

	/** The update request without a timestamp parameter. */
	public default String getUpdateRequest(String tableName, IMultiData structure) {
		// Passes withTimestamp as false, so implementations only supply the three-argument form.
		return getUpdateRequest(tableName, structure, false);
	}

	public String getOldestRowRequest(String tableName);

	public String getCountLineRequest(String tableName);

	public String getDropTableRequest(String tableName);

	public String getRenameTableRequest(String oldName, String newName);
}

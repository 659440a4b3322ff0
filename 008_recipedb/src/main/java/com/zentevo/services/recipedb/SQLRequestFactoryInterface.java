/*
 * Callers set the server, port, user, password and database name, then ask for connections and
 * request strings. A read comes either from a free SQL string with its variable-to-column map, or
 * from a table name, its elements and a trailing restriction; an update comes only from the second
 * form.
 */
package com.zentevo.services.recipedb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;

/**
 * Writes the SQL requests of one kind of database and opens its connections.
 */
public interface SQLRequestFactoryInterface {

	public void setServerName(String serverName);

	public void setPort(String port);

	public void setUser(String user);

	public void setPassword(String password);

	public void setDatabaseName(String databaseName);

	public String getReadRequest(String sqlString, Map mapVariableColumnCorrespondance);

	public String getReadRequest(String tableName, Enumeration requestElements, String followingRequestRestriction);

	public String getUpdateRequest(String tableName, Enumeration requestElements, String followingRequestRestriction);

	public boolean isSoftDisconnectionCase();

	public Connection getConnection() throws SQLException;
}

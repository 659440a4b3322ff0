/*
 * Stand-in for the jTDS SQL Server DataSource (SQL Server can't be had here): connects to an H2 TCP
 * server at the server name, port and database given, in MODE=MSSQLServer.
 */
package net.sourceforge.jtds.jdbcx;

import com.zentevo.stubs.H2DataSource;

public class JtdsDataSource extends H2DataSource {

	private String serverName;
	private int portNumber;
	private String databaseName;

	public JtdsDataSource() {
		super("MSSQLServer");
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	protected String getLocation() {
		return serverName + ":" + portNumber + "/" + databaseName;
	}
}

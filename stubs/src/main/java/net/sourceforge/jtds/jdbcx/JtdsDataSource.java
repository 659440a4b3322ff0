/*
 * Stand-in for the jTDS SQL Server DataSource (SQL Server can't be had here): connects to an H2 TCP
 * server at the server name, port and database given, in MODE=MSSQLServer. H2 has no sp_rename:
 * EXEC sp_rename 'a', 'b' runs as ALTER TABLE a RENAME TO b.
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

	protected String translate(String sql) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s*EXEC\\s+sp_rename\\s+'([^']+)'\\s*,\\s*'([^']+)'\\s*").matcher(sql);
		return m.matches() ? "ALTER TABLE " + m.group(1) + " RENAME TO " + m.group(2) : sql;
	}

	protected String getLocation() {
		return serverName + ":" + portNumber + "/" + databaseName;
	}
}

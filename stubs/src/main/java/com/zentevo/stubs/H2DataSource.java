/*
 * Part of the database stand-ins (SQL Server and Oracle can't be had here): a DataSource that
 * connects to an H2 TCP server (jdbc:h2:tcp://host:port/./name) in the vendor's compatibility mode.
 * As the vendors' drivers do, Statement.executeQuery runs a statement that is not a query and then
 * reports that it gave no result set; translate() gives H2 a statement of the vendor's that it lacks.
 */
package com.zentevo.stubs;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.DataSource;

public abstract class H2DataSource implements DataSource {

	private final String mode;
	protected String user;
	protected String password;

	protected H2DataSource(String mode) {
		this.mode = mode;
	}

	/** @return host:port/name of the database */
	protected abstract String getLocation();

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		return getConnection(user, password);
	}

	public Connection getConnection(String user, String password) throws SQLException {
		String location = getLocation();
		int slash = location.indexOf('/');
		String url = "jdbc:h2:tcp://" + location.substring(0, slash) + "/./" + location.substring(slash + 1)
				+ ";MODE=" + mode;
		Connection connection = DriverManager.getConnection(url, user, password == null ? "" : password);
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
				(proxy, method, args) -> {
					Object result = call(connection, method, args);
					return method.getName().equals("createStatement") ? statement((Statement) result) : result;
				});
	}

	private Statement statement(Statement statement) {
		return (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Statement.class },
				(proxy, method, args) -> {
					if (method.getName().equals("executeQuery") && !((String) args[0]).trim().toUpperCase().startsWith("SELECT")) {
						statement.execute(translate((String) args[0]));
						throw new SQLException("The statement did not return a result set");
					}
					return call(statement, method, args);
				});
	}

	private static Object call(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** @return the statement as H2 runs it */
	protected String translate(String sql) {
		return sql;
	}

	public PrintWriter getLogWriter() {
		return null;
	}

	public void setLogWriter(PrintWriter out) {
	}

	public void setLoginTimeout(int seconds) {
		DriverManager.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() {
		return DriverManager.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}

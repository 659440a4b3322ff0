/*
 * Builds SQL Server connections through a jTDS data source created in the constructor; each
 * getConnection call copies the inherited server, port, database, user and password fields into it
 * before connecting.
 */
package com.zentevo.services.recipedb.factories;

import com.zentevo.services.recipedb.BaseSQLRequestFactory;

import java.sql.Connection;
import java.sql.SQLException;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

public class SqlServerRequestFactory extends BaseSQLRequestFactory {

    public SqlServerRequestFactory() {
        this.dataSource = new JtdsDataSource();
    }

    /**
     * The port is kept as text and parsed here, so a null or non-numeric port throws
     * NumberFormatException before any connection is tried.
     */
    public Connection getConnection() throws SQLException {
        ((JtdsDataSource)this.dataSource).setServerName(this.serverName);
        ((JtdsDataSource)this.dataSource).setPortNumber(Integer.parseInt(this.port));
        ((JtdsDataSource)this.dataSource).setDatabaseName(this.databaseName);
        ((JtdsDataSource)this.dataSource).setUser(this.user);
        ((JtdsDataSource)this.dataSource).setPassword(this.password);
        return this.dataSource.getConnection();
    }

}

/*
 * Builds Oracle connections for the base request factory: the constructor creates an Oracle data
 * source, and each getConnection call writes the thin-driver URL, user and password from the
 * inherited fields into it before opening a connection.
 */
package com.zentevo.services.recipedb.factories;

import com.zentevo.services.recipedb.BaseSQLRequestFactory;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

public class Oracle8iRequestFactory extends BaseSQLRequestFactory {

    public Oracle8iRequestFactory() throws SQLException {
        dataSource = new OracleDataSource();
    }

    public Connection getConnection() throws SQLException {
        ((OracleDataSource)this.dataSource).setURL(
            "jdbc:oracle:thin:@" + this.serverName + ":" + this.port + ":" + this.databaseName
        );
        ((OracleDataSource)this.dataSource).setUser(this.user);
        ((OracleDataSource)this.dataSource).setPassword(this.password);
        return this.dataSource.getConnection();
    }

    public boolean isSoftDisconnectionCase() {
        return true;
    }

}

/*
 * Supplies the Oracle-specific parts of the shared SQL request base class: a thin-driver
 * connection, a session setup statement, a mapping from java.sql.Types codes to Oracle column
 * types, and parameterized INSERT and UPDATE text. The constructor creates the OracleDataSource
 * that getConnection later configures from the inherited server, port, database, user and password
 * fields. Every generated INSERT and UPDATE starts with the fchmitimestamp column, filled by
 * SYSTIMESTAMP or by a leading placeholder. Each UPDATE ends by matching fchmitimestamp, so
 * callers bind field values in index order and then the row's current timestamp.
 */
package com.zentevo.services.database.factories;

import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.services.database.BaseSQLRequestFactory;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Category;

/**
 * The requests for the Oracle database uses the JDBC connection. Its uses
 * parameter requests.
 *
 */
public class Oracle8iRequestFactory extends BaseSQLRequestFactory {
    private static final Category cat = Category.getInstance(Oracle8iRequestFactory.class.getName());

    /**
     * The data source must be an OracleDataSource, because getConnection casts it back to that
     * type.
     */
    public Oracle8iRequestFactory() throws SQLException {
        super();
        dataSource = new OracleDataSource();
    }

    @Override
    public Connection getConnection() throws SQLException {
        ((OracleDataSource) dataSource).setURL("jdbc:oracle:thin:@" + serverName + ":" + port + "/" + databaseName);
        ((OracleDataSource) dataSource).setPassword(password);
        ((OracleDataSource) dataSource).setUser(user);
        return dataSource.getConnection();
    }

    @Override
    public String getEnvRequest(String db) {
        // Makes the comma the decimal separator and the period the group separator for the
        // session.
        return "ALTER SESSION SET NLS_NUMERIC_CHARACTERS = ',.'";
    }

    /**
     * Oracle has no BOOLEAN column here, so it becomes NUMBER(1); the five numeric codes share
     * NUMBER, and VARCHAR or any unlisted code falls back to VARCHAR(255).
     */
    @Override
    public String getDBType(int sqlType) {
        String type;
        switch (sqlType) {
            case java.sql.Types.BOOLEAN:
                type = "NUMBER(1)";
                break;
            case java.sql.Types.DATE:
                type = "DATE";
                break;
            case java.sql.Types.BIGINT:
            case java.sql.Types.REAL:
            case java.sql.Types.INTEGER:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.SMALLINT:
                type = "NUMBER";
                break;
            case java.sql.Types.TINYINT:
                type = "SMALLINT";
                break;
            case java.sql.Types.VARCHAR:
            default:
                type = "VARCHAR(255)";
        }
        return type;
    }

    @Override
    public String getInsertRequest(String tableName, IMultiData fields, boolean withDate) {
        // With fields A and B and withDate false, this builds INSERT INTO T(fchmitimestamp,A,B)
        // VALUES( SYSTIMESTAMP,?,?).
        StringBuffer insert = new StringBuffer(512);
        insert.append("INSERT INTO ");
        insert.append(tableName);
        insert.append("(");
        insert.append("fchmitimestamp,");
        int nbr = 0;
        for (int j = 0; j < fields.size(); j++) {
            // Fields are looked up by their index as a string key, and empty slots are skipped;
            // every stored entry must be a Configurator or the cast throws ClassCastException.
            MultiData p = (Configurator) fields.getData("" + j);
            if (p != null) {
                // nbr counts the names written so far, so a comma goes before every name except
                // the first.
                if (nbr != 0) {
                    insert.append(",");
                }
                insert.append(p.getString("NAME"));
                nbr++;
            }
        }
        insert.append(") VALUES(");
        if (withDate) {
            insert.append("?,");
        }else{
            insert.append(" SYSTIMESTAMP,");
        }
        for (int j = 0; j < nbr; j++) {
            insert.append("?,");
        }
        // A trailing comma always exists here, because the timestamp value ends with one, so the
        // last comma becomes the closing parenthesis.
        insert.setCharAt(insert.length() - 1, ')');
        return insert.toString();
    }

    @Override
    public String getUpdateRequest(String tableName, IMultiData fields) {
        StringBuffer update = new StringBuffer(512);
        update.append("UPDATE ");
        update.append(tableName);
        update.append(" SET ");
        // This overload always stamps the row with the database time and has no leading
        // placeholder.
        update.append("fchmitimestamp=SYSTIMESTAMP,");
        for (int j = 0; j < fields.size(); j++) {
            MultiData p = (Configurator) fields.getData("" + j);
            if (p != null) {
                int type = p.getInt("LENGTH");
                String flag = p.getString("VARIABLE");
                String value = p.getString("NAME");
                update.append(value + "=?,");
            }
        }

        // The timestamp assignment ends with a comma, so there is always a trailing comma to
        // replace with a space.
        update.setCharAt(update.length() - 1, ' ');
        update.append(" WHERE fchmitimestamp=? ");
        return update.toString();
    }

    @Override
    public String getUpdateRequest(String tableName, IMultiData fields, boolean withDate) {
        StringBuffer update = new StringBuffer(512);
        update.append("UPDATE ");
        update.append(tableName);
        update.append(" SET ");
        if (withDate) {
            // When withDate is true, the caller binds the new timestamp first, before the field
            // values and the WHERE timestamp.
            update.append("fchmitimestamp = ?, ");
        } else {
            update.append("fchmitimestamp = SYSTIMESTAMP, ");
        }
        int nbr = 0;
        for (int j = 0; j < fields.size(); j++) {
            MultiData p = (Configurator) fields.getData("" + j);
            if (p != null) {
                // The post-increment tests the count before this field, so the separator goes
                // between fields only.
                if (nbr++ != 0) {
                    update.append(", ");
                }
                String value = p.getString("NAME");
                update.append(value + " = ?");
            }
        }
        update.append(" WHERE fchmitimestamp = ?");
        return update.toString();
    }
}

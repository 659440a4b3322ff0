/*
 * Supplies the SQL Server parts of the shared SQL request base class through the jTDS driver:
 * connection setup, a java.sql.Types to column type mapping, and CREATE TABLE, INSERT, UPDATE and
 * rename statements. The constructor creates the JtdsDataSource that getConnection fills from the
 * inherited connection fields on each call. Every created table, insert and update leads with the
 * fchmitimestamp column, set by GETDATE() or by a leading placeholder. UPDATE statements then
 * select the row by its current fchmitimestamp, which the caller binds last.
 */
package com.zentevo.services.database.factories;

import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.services.database.BaseSQLRequestFactory;

import java.sql.Connection;
import java.sql.SQLException;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

/**
 * The requests for Microsoft SQL Server uses the JDBC connection.
 *
 */
public class SqlServerRequestFactory extends BaseSQLRequestFactory {

    public SqlServerRequestFactory() {
        super();
        // getConnection casts the data source back to JtdsDataSource, so it must be created with
        // that type.
        dataSource = new JtdsDataSource();
    }

    @Override
    public Connection getConnection() throws SQLException {
        ((JtdsDataSource) dataSource).setServerName(serverName);
        ((JtdsDataSource) dataSource).setPortNumber(Integer.parseInt(port));
        ((JtdsDataSource) dataSource).setDatabaseName(databaseName);
        ((JtdsDataSource) dataSource).setPassword(password);
        ((JtdsDataSource) dataSource).setUser(user);
        return dataSource.getConnection();
    }

    /**
     * Each listed numeric code keeps a matching SQL Server type, DOUBLE becomes FLOAT(32), and
     * VARCHAR or any unlisted code falls back to VARCHAR(255).
     */
    public String getDBType(int sqlType) {
        String type;
        switch (sqlType) {
            case java.sql.Types.BOOLEAN:
                type = "BIT";
                break;
            case java.sql.Types.DATE:
                type = "DATETIME";
                break;
            case java.sql.Types.BIGINT:
                type = "BIGINT";
                break;
            case java.sql.Types.REAL:
                type = "REAL";
                break;
            case java.sql.Types.INTEGER:
                type = "INTEGER";
                break;
            case java.sql.Types.DOUBLE:
                type = "FLOAT(32)";
                break;
            case java.sql.Types.SMALLINT:
                type = "SMALLINT";
                break;
            case java.sql.Types.TINYINT:
                type = "TINYINT";
                break;
            case java.sql.Types.VARCHAR:
            default:
                type = "VARCHAR(255)";
        }
        return type;
    }

    /**
     * With entry 0 holding NAME A and TYPE INTEGER, this returns CREATE TABLE T (fchmitimestamp
     * DATETIME,A INTEGER);.
     */
    public String getCreateTableRequest(String tableName, IMultiData fields, boolean details) {
        StringBuffer buf = new StringBuffer(512);
        buf.append("CREATE TABLE ");
        buf.append(tableName);
        buf.append(" (");
        buf.append("fchmitimestamp DATETIME");
        for (int j = 0; j < fields.size(); j++) {
            // Entries are read by string index keys, empty slots are skipped, and each entry must
            // be a Configurator or the cast fails.
            MultiData elt = (Configurator) fields.getData("" + j);
            if (elt != null) {
                buf.append(",");
                // TYPE holds a java.sql.Types code, which getDBType turns into the column type.
                int type = elt.getInt("TYPE");
                String name = elt.getString("NAME");
                buf.append(name + " " + getDBType(type));
            }
        }
        buf.append(");");
        return buf.toString();
    }

    public String getInsertRequest(String tableName, IMultiData fields, boolean withDate) {
        StringBuffer insert = new StringBuffer(512);
        insert.append("INSERT INTO ");
        insert.append(tableName);
        insert.append(" (");
        insert.append("fchmitimestamp");
        int nbr = 0;
        for (int j = 0; j < fields.size(); j++) {
            MultiData p = (Configurator) fields.getData("" + j);
            if (p != null) {
                // The timestamp column comes first, so each field name takes a leading comma.
                insert.append(",");
                insert.append(p.getString("NAME"));
                nbr++;
            }
        }
        insert.append(") VALUES(");
        if (withDate) {
            insert.append("?,");
        } else {
            // Without a supplied date, the server's current time fills the timestamp, and only the
            // field values are bound.
            insert.append("GETDATE(),");
        }
        for (int j = 0; j < nbr; j++) {
            insert.append("?,");
        }
        // The timestamp value always ends with a comma, so replacing the last character closes the
        // VALUES list; for example, two fields give VALUES(GETDATE(),?,?).
        insert.setCharAt(insert.length() - 1, ')');

        return insert.toString();
    }

    public String getUpdateRequest(String tableName, IMultiData fields, boolean withDate) {
        StringBuffer update = new StringBuffer(512);
        update.append("UPDATE ");
        update.append(tableName);
        update.append(" SET ");
        if (withDate) {
            update.append("fchmitimestamp=?, ");
        } else {
            update.append("fchmitimestamp=GETDATE(), ");
        }
        int nbr = 0;
        for (int j = 0; j < fields.size(); j++) {
            MultiData p = (Configurator) fields.getData("" + j);
            if (p != null) {
                // The check runs before the increment, so a comma and space go between fields but
                // not before the first.
                if (nbr++ != 0) {
                    update.append(", ");
                }
                String value = p.getString("NAME");
                update.append(value + "=?");
            }
        }
        // The last placeholder is the row's current timestamp, which picks the row to update.
        update.append(" WHERE fchmitimestamp=?");
        return update.toString();
    }

    /**
     * Returns the request to rename a table.
     * @param oldName old name
     * @param newName new name
     * @return the request
     */
    public String getRenameTableRequest(String oldName, String newName) {
        // Uses the sp_rename system procedure; for example, old and new give EXEC sp_rename 'old',
        // 'new'.
        StringBuffer sb = new StringBuffer();
        sb.append("EXEC sp_rename '");
        sb.append(oldName);
        sb.append("', '");
        sb.append(newName);
        sb.append("'");
        return sb.toString();
    }
}

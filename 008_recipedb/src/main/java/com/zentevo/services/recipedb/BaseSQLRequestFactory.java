package com.zentevo.services.recipedb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Turns SQL text and column lists into request strings. Subclasses supply the JDBC connection
 * through getConnection().
 */
public abstract class BaseSQLRequestFactory implements SQLRequestFactoryInterface {

    protected DataSource dataSource; //defaults to null
    protected String serverName;     //defaults to null
    protected String port;           //defaults to null
    protected String user;           //defaults to null
    protected String password;       //defaults to null
    protected String databaseName;   //defaults to null

    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setPort(String port) { this.port = port; }
    /**
     * An empty user name is ignored, so the previous value (null by default) is kept.
     */
    public void setUser(String user) { if (user.equals("")) return; this.user = user; }
    /**
     * An empty password is ignored, so the previous value (null by default) is kept.
     */
    public void setPassword(String password) { if (password.equals("")) return; this.password = password; }
    public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }

    /**
     * Reads "column{variable}" markers in each sub-request before its FROM and records column ->
     * variable in the map. For "SELECT a{X},b{Y} FROM T" the map gets a->X and b->Y, and the
     * markers are removed from the text. Returns null when a marker has no '}' or no column name.
     */
    public String getReadRequest(String sqlString, Map mapVariableColumnCorrespondance) {
        int postCommaPos = 0;
        int posFROM = 0;
        String request = "";

        String modifiedsqlString;
        while ((postCommaPos >= 0) &&
                ((posFROM = sqlString.toUpperCase().indexOf(" FROM ", postCommaPos+1)) > 0)) {

            //extract the sub-SQL-request from start position of the select or from the
            //start of a following sub-request up to just before the then positioned FROM key-word
            modifiedsqlString = sqlString.substring(postCommaPos, posFROM);
            int posStart = 0;
            int posOpen = modifiedsqlString.indexOf("{", posStart);
            int posClose;
            //extract all {...} content located before the FROM
            while ((0 < posOpen) && (posOpen < posFROM)) {
                posClose = modifiedsqlString.indexOf("}", posOpen);
                if ((posOpen < posClose) && (posClose < posFROM)) {
                    String variableName = modifiedsqlString.substring((posOpen + 1), posClose);
                    int posEndcolimn = posOpen;
                    // Scans back from '{' to the nearest ' ' or ','. The column name is the text
                    // between that separator and '{'.
                    while (--posEndcolimn >= posStart /* sensible position in the string */
                           && modifiedsqlString.charAt(posEndcolimn) != ' ' /* no space */
                           && modifiedsqlString.charAt(posEndcolimn) != ',' /* no comma */) {
                    }
                    // No separator between posStart and '{' means there is no column name for the
                    // marker.
                    if (posEndcolimn >= posStart) {
                        //memorize the {variable, column-name} correspondence
                        // (the column name is after the first ' ' or ',' before the opening bracket '{')
                        mapVariableColumnCorrespondance.put(modifiedsqlString.substring(posEndcolimn + 1, posOpen), variableName);
                        //remove the {...} deployed content from the SQL-request string
                        modifiedsqlString = modifiedsqlString.substring(0, posOpen) +
                                            modifiedsqlString.substring(posClose + 1);
                        // The marker has been cut out, so the next backward scan must stop at this
                        // point and not reach into the previous column.
                        posStart = posOpen;
                    } else {
                        return null;/* not found => error */
                    }
                } else {
                    // A '{' with no '}' after it before FROM.
                    return null;/* not found => error */
                }
                posOpen = modifiedsqlString.indexOf("{", posOpen + 1);
            }
            // +6 skips " FROM ". The next sub-request starts at the next " SELECT ". When there is
            // none (-1), the outer loop ends.
            int posNextSelect = sqlString.toUpperCase().indexOf(" SELECT ", posFROM + 6);
            postCommaPos = posNextSelect;
            //building the SQL-request: the sub-request, then its FROM part up to the next sub-request
            request = request + modifiedsqlString + sqlString.substring(posFROM, posNextSelect < 0 ? sqlString.length() : posNextSelect);
        }
        return request;
    }

    /**
     * Builds "SELECT c1,c2 FROM T", plus " WHERE k=?" when a restriction column is given. The
     * elements must be Strings.
     */
    public String getReadRequest(String tableName, Enumeration requestElements, String followingRequestRestriction) {
        String request = "SELECT ";
        boolean begin = true;
        while (requestElements.hasMoreElements()) {
            if (!begin) {
                request = request + ",";
            } else {
                begin = false;
            }
            request = request + (String) requestElements.nextElement();
        }
        request = request + " FROM " + tableName;

        if(followingRequestRestriction != null) {
            request = request + " WHERE " + followingRequestRestriction + "=?";
        }
        return request;
    }

    /**
     * Builds "UPDATE T SET c1=?,c2=? WHERE k=?". The SET parameters come first, so the restriction
     * value takes the last parameter index.
     */
    public String getUpdateRequest(String tableName, Enumeration requestElements, String followingRequestRestriction) {
        String request = "UPDATE " + tableName + " SET ";
        boolean begin = true;
        while (requestElements.hasMoreElements()) {
            if (!begin) {
                request = request + ",";
            } else {
                begin = false;
            }
            request = request + (String) requestElements.nextElement() + "=?";
        }

        if(followingRequestRestriction != null) {
            request = request + " WHERE ";
            request = request + followingRequestRestriction + "=?";
        }
        return request;
    }

    /**
     * Defaults to no soft disconnection. Subclasses return true to enable it.
     */
    public boolean isSoftDisconnectionCase() {
        return false;
    } /* to be overriden */

    public abstract Connection getConnection() throws SQLException;
}

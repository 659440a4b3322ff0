/*
 * Executes the bound query and copies the first row into process variables: each key of the
 * column-to-variable map is a column name and its value the variable to write, as filled by
 * BaseSQLRequestFactory.getReadRequest. A successful query first clears any pending actor error.
 * Then each column is read as a string and written through the owning service. Failed variable
 * writes are collected and reported once as error 21, while an SQLException reports 22 and hands
 * over to the ConnectionGuard.
 */
package com.zentevo.services.recipedb;

import com.zentevo.framework.IService;
import com.zentevo.orb.space.Topic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

public class DBReader extends DBActor {

    public DBReader(Connection conn, int requestTimeout, String name, PreparedStatement stmt,
            String[] variables, Hashtable mapVariableColumnCorrespondance, ConnectionGuard connectionGuard,
            boolean softDisconnectionCase, String myActorStatusName,
            String triggerControl, int triggerValue) {
        super(conn, requestTimeout, name, stmt, variables, mapVariableColumnCorrespondance, connectionGuard,
                softDisconnectionCase, myActorStatusName, triggerControl, triggerValue);
    }

    public DBReader(Connection conn, int requestTimeout, String name, PreparedStatement stmt,
            String[] variables, Hashtable mapVariableColumnCorrespondance, ConnectionGuard connectionGuard,
            boolean softDisconnectionCase, String myActorStatusName, int pollingPeriod, Timer timer) {
        super(conn, requestTimeout, name, stmt, variables, mapVariableColumnCorrespondance, connectionGuard,
                softDisconnectionCase, myActorStatusName, pollingPeriod, timer);
    }

    protected void performSpecificTask() {

        ResultSet rs;
        rs = null;

        if (cat.isInfoEnabled()) { cat.info("DBReader::run(): Going to perform the Database read... "+System.currentTimeMillis()); }
        try {
            rs = myStmt.executeQuery();	/* Gets all information from database */

            if (cat.isInfoEnabled()) { cat.info("DBReader::run(): Database read done! "+System.currentTimeMillis()); }
            if (cat.isInfoEnabled()) { cat.info("DBReader::run(): Watchdog released"); }
            // Counted as soon as the query returns, before any variable is written.
            nbRequestsPerformed++;
            // The state is reset before the updates, so an error 21 raised later in this same run
            // is reported as new through newErrorOccurred.
            if (myActorState != READY) {
                myActorState = READY;
                myErrorListener.resetError(this);
            }
            myErrorListener.lastDBReadDone(new Date(System.currentTimeMillis()),myName, "Database read done");

            if (cat.isInfoEnabled()) { cat.info("DBReader::run(): Starting to update the variable values..."); }
            Enumeration e;
            String columnName, variableName;
            boolean error = false;
            int nbUpdateDone = 0;
            String value;

            if (rs.next()) { /* only the first row is read */
                // Hashtable gives keys in no fixed order, so variables are written in no set
                // sequence; a failing variable sets the error flag but the remaining ones are
                // still written.
                e = myVariableColumnCorrespondance.keys();
                while (e.hasMoreElements()) {
                    columnName = (String)e.nextElement();
                    variableName = (String)myVariableColumnCorrespondance.get(columnName);
                    // A SQL NULL comes back as a null string and is passed to setStringValue
                    // unchanged.
                    value = rs.getString(columnName); /* value can be NULL */
                    try {
                        IService service = getService(variableName);
                        // An unknown service is routed to the same catch, so it counts as a failed
                        // update.
                        if (service == null) {
                            throw new Exception();
                        }
                        service.setStringValue(Topic.controlNameOfControl(variableName), value);
                        nbUpdateDone++;
                        myErrorListener.lastVarUpdateDone(new Date(System.currentTimeMillis()),myName, "Variable update done");
                    } catch (Exception ve) {
                        cat.error("DBReader::run(): Exception occured when updating variable "+variableName+" with value "+value);
                        error = true;
                    }
                }
            } else {
                // With zero rows nothing is written and no error is flagged, so the status control
                // still goes back to READY.
                if (cat.isInfoEnabled()) { cat.warn("DBReader::run(): Executed SQL request returned 0 row... No variable update was performed."); }
            }
            if (cat.isInfoEnabled()) { cat.info("DBReader::run(): Variable values update is ended..."); }

            // Example: two mapped columns with one unknown variable give one update, one logged
            // failure and a single error 21.
            if (error) {
                raiseError("[RD-DBR-01] Could not update variable value", 21);
            } else { /* reset actor status Control */
                try {
                    setStatusVariable(READY);
                } catch (Exception remE) {}
            }
            // Extra rows are detected only to be logged; their values are never read.
            if (rs.next()) {
                if (cat.isInfoEnabled()) { cat.info("DBReader::run(): Executed SQL request returned several rows... Only the first one was handled."); }
            }
        } catch (SQLException sqle) {
            // Raised when executeQuery, next or getString fails, including after some variables
            // were already written; the actor then cancels itself and wakes the guard.
            raiseError("[RD-DBR-02] Could not read table or execute action, stop and restart service " +
                    "(error code " + sqle.getErrorCode() + ") :" +
                    sqle.getMessage(), 22);
            cat.error("DBReader::run(): SQLException occured during read process " +
                    "code=" + sqle.getErrorCode() + " message=" + sqle.getMessage(), sqle);
            wakeUpTheGuard();
        }
    }

}   /* DBReader */

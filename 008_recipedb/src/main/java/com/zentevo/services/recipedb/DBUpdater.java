/*
 * Runs a prepared update statement as a database actor task. On success it counts the request,
 * clears any earlier error state, reports the time of the last update to the error listener and
 * sets the status variable to 0. On an SQLException it raises a coded error, logs it and wakes the
 * guard. The two constructors reach different superclass constructors: one passes an error-number
 * variable name, the other a Timer.
 */
package com.zentevo.services.recipedb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Timer;

/**
 * Database Update Actor.
 * Extends the {@link com.zentevo.services.recipedb.DBActor} class.
 *
 */
public class DBUpdater extends DBActor
{

    public DBUpdater(
        Connection statementInstance,
        int timeout,
        String description,
        PreparedStatement statement,
        String[] paramVars,
        ConnectionGuard guardian,
        boolean replicaSwitch,
        String myActorStatusVarName,
        String errorNumberVariableName,
        int periodOrControlEventType)
    {
        // null is passed in the slot after paramVars, so this actor supplies no value there; the
        // same holds in the Timer-based constructor.
        super(
            statementInstance,
            timeout,
            description,
            statement,
            paramVars,
            null,
            guardian,
            replicaSwitch,
            myActorStatusVarName,
            errorNumberVariableName,
            periodOrControlEventType
        );
    }

    public DBUpdater(
        Connection statementInstance,
        int timeout,
        String description,
        PreparedStatement statement,
        String[] paramVars,
        ConnectionGuard guardian,
        boolean replicaSwitch,
        String myActorStatusVarName,
        int periodOrControlEventType,
        Timer timer)
    {
        super(
            statementInstance,
            timeout,
            description,
            statement,
            paramVars,
            null,
            guardian,
            replicaSwitch,
            myActorStatusVarName,
            periodOrControlEventType,
            timer
        );
    }

    /**
     * Perform the update.
     */
    protected void performSpecificTask() {
        if(cat.isInfoEnabled()) cat.info("DBUpdater::run(): Going to perform the " + "Database update... " + System.currentTimeMillis());

        try {
            super.myStmt.executeUpdate();
            if(cat.isInfoEnabled()) cat.info("DBUpdater::run(): Database update done! " + System.currentTimeMillis());
            if(cat.isInfoEnabled()) cat.info("DBUpdater::run(): Watchdog released");
            // The request counter grows only when executeUpdate returns without an exception.
            ++super.nbRequestsPerformed;
            // The error listener is reset only on the first success after a failure, not after
            // every successful update.
            if(super.myActorState != 0) {
                super.myActorState = 0;
                super.myErrorListener.resetError(this);
            }

            super.myErrorListener.lastDBUpdateDone(new java.util.Date(System.currentTimeMillis()), super.myName, "Database update done");

            // A failure to set the status variable is swallowed so that it cannot turn a finished
            // update into the error path.
            try {
                super.setStatusVariable(0);
            } catch(Exception ee) {}
        } catch (SQLException e) {
            // The error is raised and logged before the guard is woken.
            super.raiseError("[RD-DBU-01] Could not update table or execute action, stop and restart service (error code " + e.getErrorCode() + ") :" + e.getMessage(), 22);
            cat.error("DBUpdater::run(): SQLException occured " + "during update process code=" + e.getErrorCode() + " message=" + e.getMessage(), e );

            wakeUpTheGuard();
        }
    }
}

/*
 * Binds the current values of subscribed process variables into a prepared SQL statement and runs
 * it, either at a fixed rate on a Timer or through a Trigger, leaving the actual read or write to
 * a subclass through performSpecificTask(). The constructor snapshots each variable's value and
 * subscribes to the channel, so notify() keeps that snapshot current and run() copies it into the
 * statement parameters. Errors go to the ErrorListener and to an optional status control. SQL and
 * unexpected failures cancel the actor and wake the shared ConnectionGuard, which restarts the
 * service.
 */
package com.zentevo.services.recipedb;

import com.zentevo.data.IData;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.AbstractListener;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.Topic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

public abstract class DBActor extends TimerTask implements AbstractListener {

    /**
     * READY is also the no-error value of myActorState and of the status control; error codes 20,
     * 21, 22 and 25 replace it.
     */
    public static final int READY         = 0; /* READY state means the serice is stopped of ready to be started */
    public static final int INPROGRESS    = 1; /* INPROGRESS state means a task is being performed */
    protected static final Category cat = Category.getInstance(DBActor.class.getName());
    private Connection     myConnection;
    protected PreparedStatement myStmt;
    private String[]      myVariables;
    protected ErrorListener    myErrorListener;
    protected String           myName;
    int                 sizeMax;
    /**
     * Incremented by subclasses after each executed query; here it is only logged.
     */
    int nbRequestsPerformed = 0;
    boolean isUserRequest;
    private ConnectionGuard myConnectionGuard;
    protected Watchdog myWatchdog;
    /**
     * Every constructor goes through the private one, which always overwrites this default.
     */
    private int myRequestTimeout = 60000; /* 60 seconds */
    /**
     * Fixed at construction; it decides whether setSoftDisconnection() records anything.
     */
    private boolean softDisconnectionCase = false;
    private boolean softDisconnection = false;
    protected int myActorState = READY; /* READY or the code of the last raised error */
    private IService myActorStatusService;
    private String myActorStatusName; /* control name on which is set the actor status */
    private ISubscriber subscriber;
    /**
     * Maps a variable name to its latest accepted IData; it stays null when no variables are
     * given.
     */
    private Hashtable values = null; /* DB request variable values */
    protected Hashtable myVariableColumnCorrespondance = null;
    private Trigger myTrigger;

    /**
     * Shared setup for both public constructors; it neither schedules the task nor creates a
     * trigger.
     */
    private DBActor(Connection     conn,
            int     requestTimeout,
            String  name,
            PreparedStatement     stmt,
            String[] variables,
            Hashtable mapVariableColumnCorrespondance,
            ConnectionGuard     connectionGuard,
            boolean softDisconnectionCase,
            String myActorStatusName) {
        myConnection = conn;
        myRequestTimeout = requestTimeout;
        myName = name;
        myStmt = stmt;
        myVariables = variables;
        myVariableColumnCorrespondance = mapVariableColumnCorrespondance;
        myConnectionGuard = connectionGuard;
        this.softDisconnectionCase = softDisconnectionCase;
        this.myActorStatusName = myActorStatusName;
        if (cat.isDebugEnabled()) { cat.debug("<CONSTRUCTOR> : name="+name+" stmt="+stmt); }
        /* reset actor status Control */
        try {
            // Status write failures are ignored, so a missing status control does not stop the
            // actor from being built.
            setStatusVariable(READY);
        } catch (Exception e) {}
        // With no variables, values and subscriber stay null: run() binds nothing and cancel()
        // skips unsubscribing.
        if ((myVariables != null) && (myVariables.length > 0)) {
            values = new Hashtable();
            int i = 0;
            while (i < myVariables.length) {
                String variableName = myVariables[i];
                IData variableValue = getVariableValue(variableName);
                /* Hashtable refuses null values: unknown values stay absent */
                if (variableValue != null) {
                    values.put(variableName, variableValue);
                }
                i++;
            }
            // From here on notify() receives updates for these names and replaces their entries in
            // values.
            subscriber = ServerProcess.getServerProcess().getChannel().subscribe(myVariables, this);
        }
    } /* DBActor() */

    /**
     * Constructor: Task is performed on DATA RECEPTION EVENT
     */
    public DBActor(Connection conn,
            int requestTimeout,
            String name,
            PreparedStatement stmt,
            String[] variables,
            Hashtable mapVariableColumnCorrespondance,
            ConnectionGuard connectionGuard,
            boolean softDisconnectionCase,
            String myActorStatusName,
            String triggerControl,
            int triggerValue) {
        this(conn, requestTimeout, name, stmt, variables, mapVariableColumnCorrespondance, connectionGuard, softDisconnectionCase, myActorStatusName);
        // The trigger gets this actor; cancel() later cancels the trigger as well.
        myTrigger = new Trigger(this, name, triggerControl, triggerValue);
    } /* DBActor() */

    /**
     * Constructor: Task is performed PERIODICALLY
     */
    public DBActor(Connection conn,
            int requestTimeout,
            String name,
            PreparedStatement stmt,
            String[] variables,
            Hashtable mapVariableColumnCorrespondance,
            ConnectionGuard connectionGuard,
            boolean softDisconnectionCase,
            String myActorStatusName,
            int pollingPeriod,
            Timer timer) {
        this(conn, requestTimeout, name, stmt, variables, mapVariableColumnCorrespondance, connectionGuard, softDisconnectionCase, myActorStatusName);
        // The first request runs one period later, once the creator has set the error listener
        // (a run without it would end the shared timer). pollingPeriod must be positive, otherwise
        // Timer throws IllegalArgumentException.
        timer.scheduleAtFixedRate(this, pollingPeriod, pollingPeriod);
        if (cat.isDebugEnabled()) { cat.debug("DBActor: period "+pollingPeriod); }
    } /* DBActor() */

    public String getName() {
        return myName;
    }

    public int getActorState() { return myActorState; }

    public int getRequestTimeout() {
        return myRequestTimeout;
    }

    public void setSoftDisconnection(boolean soft) {
        // Actors built with softDisconnectionCase false ignore this call.
        if (softDisconnectionCase) {
            this.softDisconnection = soft;
        }
    }

    public void setErrorListener(ErrorListener errList) {
        this.myErrorListener = errList;
    }

    /* Method to report critical errors */
    protected void raiseCriticalError(String errMessage) {
        raiseError(errMessage, 25);
    }

    /* Method to report errors: information is sent to the error listener */
    protected void raiseError(String errMessage, int issue) {
        // The first error after READY goes to newErrorOccurred with this actor, later ones to
        // errorOccurred. For example, a failed variable read (20) and then a failed SQL (22) give
        // one newErrorOccurred, then one errorOccurred, and myActorState ends at 22 until a
        // subclass resets it.
        if (myActorState != READY) {
            myErrorListener.errorOccurred(myName, errMessage, issue);
        } else {
            myErrorListener.newErrorOccurred(this, myName, errMessage, issue);
        }
        myActorState = issue;
        /* set actor status Control */
        try {
            setStatusVariable(issue);
        } catch (Exception e) {}
    }

    /* Method to report service moving to INPROGRESS mode */
    protected void raiseError(String errMessage) {
        // This overload changes neither myActorState nor the status control.
        myErrorListener.errorOccurred(myName, errMessage, INPROGRESS);
    }

    public void run() {
        Thread.currentThread().setName("RDRUN-"+myName);

        /* set actor status Control */
        try {
            // Only the status control shows INPROGRESS; myActorState keeps its last value.
            setStatusVariable(INPROGRESS);
        } catch (Exception e) {}

        if (cat.isDebugEnabled()) { cat.debug("DBActor::run(): Entering task '" + myName + "' Number of requests already performed:" + nbRequestsPerformed); }

        try {
            if (cat.isInfoEnabled()) { cat.info("DBActor::run(): Going to arm the watchdog"); }

            if (cat.isInfoEnabled()) { cat.info("DBActor::run(): Finalizing the request building"); }
            int i = 0;
            boolean error = false;
            IData data;
            // Parameters are 1-based, so variables {"A","B"} bind A to the first ? and B to the
            // second; myVariables must follow the placeholder order. Every variable is examined
            // even after an error, so all missing ones are logged.
            while (myVariables != null && i < myVariables.length) {
                String variableName = myVariables[i];
                data = (IData)values.get(variableName);
                if (cat.isDebugEnabled() && data != null) { cat.debug("update stmt of :"+variableName+" with value :"+data.getString()+" type="+data.getValueType()); }
                if (data == null) {
                    cat.error("DBActor::run(): Problem occured when reading variable " + variableName);
                    error = true;
                } else {
                    // Each type code picks the matching JDBC setter; an unrecognised code is bound
                    // as its string form.
                    switch(data.getValueType()) {
                        case 2: /* boolean */
                            myStmt.setBoolean(i+1, data.getBoolean());
                            break;
                        case 4: /* byte */
                            myStmt.setByte(i+1, data.getByte());
                            break;
                        case 6: /* short */
                            myStmt.setShort(i+1, data.getShort());
                            break;
                        case 8: /* int */
                            myStmt.setInt(i+1, data.getInt());
                            break;
                        case 10: /* long */
                            myStmt.setLong(i+1, data.getLong());
                            break;
                        case 12: /* float */
                            myStmt.setFloat(i+1, data.getFloat());
                            break;
                        case 14: /* double */
                            myStmt.setDouble(i+1, data.getDouble());
                            break;
                        case 16: /* string */
                            myStmt.setString(i+1, data.getString());
                            break;
                        // These four codes are all bound as the long returned by getTime().
                        case 18: /* time based types */
                        case 19:
                        case 20:
                        case 21:
                            myStmt.setLong(i+1, data.getTime());
                            break;
                        // A value-less entry fails the run but still falls through to setString,
                        // so later parameters are still processed and logged.
                        case 0: /* no value */
                            cat.error("DBActor::run(): Problem occured when reading variable " + variableName);
                            error = true;
                            /* falls through */
                        default:
                            myStmt.setString(i+1, data.getString());
                            break;
                    }
                }
                i++;
            }

            // One missing or value-less variable is enough to skip execution and report code 20.
            if (error) {
                raiseError("[RD-DBA-01] Could not read variable value", 20);
            } else {
                if (cat.isDebugEnabled()) { cat.debug("DBActor::run(): Finalized statement: "+myStmt.toString()); }
                performSpecificTask();/* actor specific: read or write */
            }
        } catch (SQLException sqle) {
            // A binding SQLException is recorded as error 22, and the actor then cancels itself
            // and wakes the guard.
            raiseError("[RD-DBA-02] Could not finalize SQL statement, stop and start RecipeDB service " +
                    "(error code " + sqle.getErrorCode() + ") :" + sqle.getMessage(), 22);
            cat.error("DBActor::run(): SQLException occured during SQL statement finalization process " +
                    "code=" + sqle.getErrorCode() + " message=" + sqle.getMessage(), sqle);
            wakeUpTheGuard();
        } catch (Exception e) {
            // Any other exception uses the one-argument overload, so the state is untouched, yet
            // the actor is still cancelled and the guard woken.
            raiseError("[RD-DBA-XX] Unexpected Exception!, stop and restart service "+e.getMessage()+":"+e);
            wakeUpTheGuard();
        }
    } /* run() */

    protected abstract void performSpecificTask();

    /**
     * Stops updates first by unsubscribing, then the trigger, then cancels and drops the statement
     * and values, and finally calls TimerTask.cancel() to stop future timer runs. If any step
     * throws, false is returned and the later steps, including super.cancel(), are skipped.
     */
    public boolean cancel() {
        try {
            if (subscriber != null) {
                ServerProcess.getServerProcess().getChannel().unSubscribe(subscriber);
                if (cat.isDebugEnabled()) { cat.debug("DBActor::cancel(): variables are unsubscribed..."); }
            }
            if (myTrigger != null) {
                myTrigger.cancel();
            }
            if (myStmt != null) {
                myStmt.cancel();
                myStmt.clearBatch();
                myStmt = null;
            }
            if (values != null) {
                values.clear();
            }
            values = null;
            myTrigger = null;
            subscriber = null;
            return super.cancel();
        } catch (Exception e) {
            return false;
        }
    }

    protected void wakeUpTheGuard() {
        try {
            // The actor is cancelled before the guard starts, so it issues no further requests on
            // its old statement; start() either launches the guard thread or wakes it.
            cancel(); /* suppress the REQUEST: it will not be executed anymore (or not forever) */
            myConnectionGuard.start();
        } catch (Exception e) {
            raiseCriticalError("[RD-DBA-05] Re-connection thread could not be waked up: "+e);
        }
    }

    protected IService getService(String deviceName) throws Exception {
        // Variable and status names are control names; their device topic locates the service that
        // owns them.
        return TFProcess.getProcess().getFinder().getObject(Topic.deviceTopicOfControl(deviceName));
    }

    protected void setStatusVariable(int value) throws Exception {
        // A null status name turns status reporting off; the code is written as a decimal string,
        // e.g. "22".
        if (myActorStatusName != null) {
            getService(myActorStatusName).setStringValue(
                    Topic.controlNameOfControl(myActorStatusName), Integer.toString(value));
        }
    }

    private IData getVariableValue(String varName) {
        try {
            // Returns null for a null name, an unknown service or any lookup exception, so callers
            // treat all three the same.
            if (varName == null) return null;
            IService source = getService(varName);
            if (source == null) return null;
            return source.getDataValue(Topic.controlNameOfControl(varName));
        } catch (Exception e) {
            return null;
        }
    }

    public void notify(Object event, String attName) {
        if (event instanceof IData) {
            IData newStatusVars = (IData) event;
            // Only quality 1 updates replace the stored value; any other quality keeps the last
            // accepted one.
            if (newStatusVars.getQuality() == 1) {
                values.put(attName, newStatusVars);
            }
        }
    }

}

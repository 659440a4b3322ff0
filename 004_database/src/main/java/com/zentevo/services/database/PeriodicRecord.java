/*
 * Holds the latest value of each subscribed variable and turns these values into rows for the
 * DatabaseWriter queue. Subscriptions deliver values through notify and valueChange into the
 * values array. When the record is periodic, a timer task copies that array, adds a source
 * timestamp in front when the database uses source datation, and queues it together with the
 * record. DatabaseWriter then uses the prepared statements, counters and state held here to write
 * the row, and both classes report problems through raiseError. setErrorListener must be called
 * before start(), since the timer task and raiseError use the listener.
 */
package com.zentevo.services.database;

import com.zentevo.data.IData;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.AbstractListener;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListener;
import com.zentevo.util.Jni;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 ******************************************************************************************
 * Record of a set of variables periodically logged into a database table
 ******************************************************************************************
 */
public class PeriodicRecord implements ValueListener, AbstractListener
{
    /** logger */
    static final Category cat = Category.getInstance(PeriodicRecord.class.getName());
    
    String createRequest, createIndexRequest, insertRequest,
            updateRequest, userRequest, envRequest, oldestRequest, trigger;
    /**
     * The timer period in milliseconds is interval * unit, for example 5 * 1000 = 5000 ms.
     */
    long interval = 0;
    int unit = 0;
    /**
     * These statements are run by DatabaseWriter; currentStmt is whichever of insertStmt,
     * updateStmt or userStmt it chose for the row being written.
     */
    PreparedStatement
            insertStmt, updateStmt, oldestRowStmt, tableCreationStmt, userStmt;
    PreparedStatement currentStmt = null;
    ErrorListener errorListener;
    String name, Status, SQLError;
    /**
     * currentIndex counts rows written by DatabaseWriter; when it reaches sizeMax, writes switch
     * from inserting to overwriting the oldest row.
     */
    int sizeMax, currentIndex = 0, nonRefreshCount = 0;
    //ResultSet keeps columns names in case of query returning something
    ResultSet result;
    /**
     * values runs parallel to variables: values[i] holds the latest good value of variables[i] as
     * text, or "" until one arrives.
     */
    String[] variables, values;
    boolean isUserRequest, isPeriodic, shouldEraseTable;
    boolean structureChanged;
    /**
     * Remembers that the queue was full, so "Buffer full" is raised once per full spell and not on
     * every tick.
     */
    boolean bufferIsFull   = false;
    
    ISubscriber subscriber, StatusSubscriber = null;
    
    Calendar calendar = Calendar.getInstance();
    /**
     * 0 before the first write and 1 once writing starts; otherwise it holds the state passed to
     * raiseError (21, 50 or 200 in the calls shown). DatabaseWriter resets the error when the
     * state is above 2.
     */
    int RecordState = 0;
    
    Database database;
    
    /** Timer Task for the periodic history log */
    TimerTask timerTask = null;
    
    /**
     * Inside the anonymous TimerTask, this refers to the task, so the task uses self to queue and
     * report the record.
     */
    PeriodicRecord self;
    
    // for user-requested data
    PeriodicRecord(Database database, String name,
            String Status, String SQLError)
    {
        // User-request records have no variables, and no values to bind.
        this.database = database;
        this.name = name;
        // With no values, each tick queues only the timestamp when source datation is on, or an
        // empty row otherwise.
        values = new String[0];
        isUserRequest = true;
        this.Status = Status;
        this.SQLError = SQLError;
        self = this;
    }
    
    PeriodicRecord(Database database, String name, String[] variables,
            String Status, String SQLError)
    {
        this.database = database;
        this.name = name;
        this.variables = variables;
        this.Status = Status;
        this.SQLError = SQLError;
        values = new String[variables.length];
        for (int i=0; i<variables.length; i++)
        {
            // "" means no good value has arrived yet, and no row is queued until every column has
            // one.
            values[i] = "";
        }
        self = this;
    }
    
    public void init()
    {
    }
    
    public void start()
    {
        try
        {
            // No timer task is scheduled without a shared timer, or when the record is not
            // periodic.
            if(Database.getTimer() != null && isPeriodic)
            {
                timerTask = new TimerTask()
                {
                    public void run()
                    {
                        int j = 0;
                        if (cat.isDebugEnabled()) cat.debug("PeriodicRecord.run()");
                        Object[] tmpVal;
                        if (database.sourceDatation)
                        {
                            // +1 because of datation column
                            tmpVal = new Object[values.length+1];
                            try
                            {
                                // j++ runs before the call, so if the call throws, j is already 1
                                // and tmpVal[j-1] is slot 0, which then gets the epoch timestamp.
                                tmpVal[j++] = new Timestamp(Jni.getInstance().ntpGetTimestamp());
                                if (cat.isDebugEnabled()) cat.debug("SourceDatation = " + tmpVal[j-1]);
                            }
                            catch (Exception e)
                            {
                                cat.error("date time parse exception on Jni.getInstance().ntpGetDateTime()");
                                tmpVal[j-1] = new Timestamp(0);
                            }
                        }
                        else
                            tmpVal = new Object[values.length];
                        
                        for (int i = 0; i < values.length; i++)
                        {
                            // A column with no value yet skips this tick and notifies the
                            // listener, rather than queueing a partial row.
                            if (values[i].equals(""))
                            {
                                errorListener.lastActionButNotALogDone(self, name,
                                        "Periodic log delayed, for column "
                                        + i + " (index start from 0)");
                                return;
                            }
                            else
                                tmpVal[i+j] = values[i];
                        }
                        // When putNoWait returns false, this row is not queued, and the next tick
                        // builds a fresh one.
                        if (!database.databaseWriter.queue.putNoWait(self, tmpVal))
                        {
                            if (!bufferIsFull)
                                self.raiseError("Buffer full", null, 50);
                            bufferIsFull = true;
                        }
                        else
                            bufferIsFull = false;
                        if (cat.isDebugEnabled())
                            cat.debug("End PeriodicRecord.run()");
                    }
                };
                // The first run happens at once, then every interval*unit ms at a fixed rate.
                Database.getTimer().scheduleAtFixedRate(timerTask, 0, self.interval*self.unit);
            }
            // User-request records have no variables, so they subscribe to nothing.
            if (variables != null)
            {
                subscriber = ServerProcess.getServerProcess().getChannel().subscribe(variables, self);
            }
        }
        catch (Exception e)
        {
            cat.error(e);
        }
    }
    
    
    /**
     * stop the the periodic record task
     */
    public void stop()
    {
        try
        {
            if (subscriber != null)
            {
                ServerProcess.getServerProcess().getChannel().unSubscribe(subscriber);
                subscriber = null;
            }
            // Clearing the queue also discards any rows that were queued but not yet written.
            database.databaseWriter.queue.clear();
            if(timerTask != null)
            {
                timerTask.cancel();
                timerTask = null;
            }
        }
        catch (Exception e)
        {
            cat.error(e);
        }
    }
    
    /**
     *
     * @param  object Object to be tracked
     * @param  variableName Variable name
     */
    public void notify(Object object, String variableName)
    {
        // Only IData notifications carry values; any other object is ignored.
        if (object instanceof IData)
        {
            valueChange((IData) object, variableName);
        }
    }
    
    /**
     * valueChange()
     * @param data IData representint the value
     * @param variableName value's name
     */
    public void valueChange(IData data, String variableName)
    {
        // only valid values (quality 1) are kept
        if (data.getQuality() == 1)
        {
            int index = getIndex(variableName);
            // An unknown name gets -1 from getIndex, which logs it, and the value is then ignored.
            if (index >= 0)
                values[index] = data.getString();
        }
    }
    
    /**
     * initValueChange()
     * @param data IData to be tracked
     * @param variableName Variable name
     */
    public void initValueChange(IData data, String variableName)
    {
        valueChange(data, variableName);
    }
    
    /**
     * getIndex()
     * @param  s Variable name
     * @return index of the String's position in variables array
     */
    public int getIndex(String s)
    {
        // Linear search: if a name is listed twice, the first match wins.
        for (int i=0; i<variables.length; i++)
        {
            if (variables[i].equals(s))
                return i;
        }
        cat.error("String " + s + " not found");
        return -1;
    }
    
    /**
     * setErrorListener()
     * @param errorListener The error listener reference for this PeriodicRecord
     */
    public void setErrorListener(ErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }
    
    /**
     * raiseError()
     * @param error error
     *
     */
    public void raiseError(String error, Exception e, int state )
    {
        String errorPrefix = null;
        if (e != null) {
            if (e instanceof SQLException)
                {
                    // When an SQLError variable is configured, the vendor error code is also
                    // published to it.
                    if (SQLError != null)
                        errorListener.setVariable(SQLError, ((SQLException)e).getErrorCode());
                    errorPrefix = error +
                        " (error code " +
                        ((SQLException)e).getErrorCode() + ") : " +
                        e.getMessage();
                    
                }
            else
                errorPrefix = error + " " + " : " + e.getMessage();
        }
        else
            errorPrefix = error;
        
        
        // A state above 2 makes DatabaseWriter call resetError before the next write of this
        // record.
        RecordState = state;
        errorListener.errorOccurred(this, name, errorPrefix, state);
        
    }
    
}

/*
 * Drains a queue of pending rows into database tables in a single loop in run(), taking a
 * PeriodicRecord and then its Object[] of values, binding the values to one of the record's
 * prepared statements and executing it. A record whose row count has reached its size limit
 * overwrites its oldest row, found by timestamp, instead of inserting a new one. Each write runs
 * inside the monitor, and stop() also locks it, so the running flag is only cleared between
 * writes. A failure reports the error on the record and calls reconnect(), which stops the loop.
 */
package com.zentevo.services.database;

import com.zentevo.framework.FCHMIConfig;
import com.zentevo.services.database.factories.Oracle8iRequestFactory;
import com.zentevo.util.Queue;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Category;

/**
 ******************************************************************************************
 * The goal of this class : execute sql query to the database
 * this class takes the value and log them into the database (insert & update)
 ******************************************************************************************
 */
public class DatabaseWriter
{
  private static final Category cat = Category.getInstance(DatabaseWriter.class.getName());
  
  /** queue for waiting periodic record */
  public Queue queue;
  
  /** database */
  private Database database;
  
  /** boolean represent thread state */
  boolean running = false;
  
  /** monitor for synchronisation */
  Object monitor = new Object();
  
  /** record */
  PeriodicRecord periodicRecord = null;
  
  /** buffered value */
  Object[] bufferedValues = null;
  
  /**
   * constructor
   * @param database : database to loaded
   */
  public DatabaseWriter(Database database)
  {
    // Capacity is twice the database.buffering property (default 5000, so 10000), matching run(),
    // which takes two entries per row: the record and its values array.
    queue = new Queue(new Integer(FCHMIConfig.getProperty("database.buffering", "5000")).intValue() * 2);
    this.database = database;
  }
  
  /**
   * Loops until stop() or reconnect() clears running; the method only returns at that point.
   */
  public void run()
  {
    boolean debug = cat.isDebugEnabled();
    running = true;
    Timestamp oldestTimestamp = null;
    if (debug) cat.debug("run()task");
    
    while (!isProcessingStoped())
    {
      try
      {
        // A new pair is taken only once the previous write has completed and cleared
        // periodicRecord.
        if (periodicRecord == null)
        {
          // the queue holds the record followed by its values
          periodicRecord = (PeriodicRecord) queue.get();
          bufferedValues = (Object[]) queue.get();
        }
        // If either entry is missing, the else branch waits 2 s before polling again.
        if (periodicRecord != null && bufferedValues != null)
        {
          for (int i=0; i<bufferedValues.length; i++)
          {
            // A null value drops the whole row: clearing periodicRecord makes the continue below
            // fetch the next pair.
            if (bufferedValues[i] == null)
            {
              periodicRecord = null;
              break;
            }
          }
          if (periodicRecord == null) continue;
          
          // a state above 2 means a previous error is still reported
          if (periodicRecord.RecordState > 2)
            periodicRecord.errorListener.resetError(periodicRecord);
          // State 1 marks the record as being written, and it is also published to the record's
          // Status variable.
          periodicRecord.RecordState = 1;
          periodicRecord.errorListener.setVariable(periodicRecord.Status, 1);
          synchronized (monitor)
          {
            // stop requested while waiting for the monitor
            if (isProcessingStoped())
              break;

            // Once currentIndex reaches sizeMax (for example the 1001st row with sizeMax 1000),
            // the row with the smallest timestamp is updated instead of a new one being inserted.
            // User-request records never switch to updating.
            if(periodicRecord.currentIndex >= periodicRecord.sizeMax && !periodicRecord.isUserRequest)
              {
                // table is full: overwrite the oldest row
                try {
                  periodicRecord.result = periodicRecord.oldestRowStmt.executeQuery();
                  periodicRecord.result.next();
                  oldestTimestamp = periodicRecord.result.getTimestamp(1);
                  periodicRecord.currentStmt = periodicRecord.updateStmt;
                }
                catch (SQLException se7) {
                  periodicRecord.raiseError("[DB-PLO-10] Could not query oldest record",
                                            se7,
                                            21);
                  reconnect();
                  // The continue returns to the loop test, which now fails because reconnect()
                  // cleared running.
                  continue;
                }
                finally {
                  if (periodicRecord.result != null)
                    periodicRecord.result.close ();
                }
              }
            else
            {
              // Below the size limit rows are inserted, or the user statement runs with nothing
              // bound.
              periodicRecord.currentStmt = periodicRecord.isUserRequest ? periodicRecord.userStmt : periodicRecord.insertStmt;
            }

            if (!periodicRecord.isUserRequest)
            {
              int i;
              for (i = 0; i<bufferedValues.length; i++)
              {
                // With source datation, the first value is the Timestamp queued by the record, and
                // it fills parameter 1, the timestamp column.
                if (database.sourceDatation && i==0)
                {
                  periodicRecord.currentStmt.setTimestamp(i + 1, (Timestamp) bufferedValues[i]);
                }
                else if (database.factory instanceof Oracle8iRequestFactory)
                {
                    // For Oracle, a value with a dot after its first character is bound as a
                    // double: "12.5" becomes 12.5, while "12" and ".5" stay strings.
                    if (((String) bufferedValues[i]).indexOf(".") > 0)
                        periodicRecord.currentStmt.setDouble(i + 1, Double.parseDouble((String) bufferedValues[i]));
                    else
                        periodicRecord.currentStmt.setString(i + 1, (String) bufferedValues[i]);
                }
                else
                {
                    periodicRecord.currentStmt.setString(i + 1, (String) bufferedValues[i]);
                }
              }
              // After the loop i equals the number of values, so the WHERE timestamp is parameter
              // i + 1; with three values it is parameter 4.
              if (periodicRecord.currentStmt == periodicRecord.updateStmt) {
                if (debug) cat.debug("run() : this is an update request, the row to update is going to be specified using the TIMESTAMP");
                if (oldestTimestamp != null)
                  {
                    try
                    {
                      if (debug) cat.debug("run() : old TIMESTAMP="+oldestTimestamp);
                      periodicRecord.currentStmt.setTimestamp(i + 1,oldestTimestamp);
                    }
                    catch (SQLException se8) {
                      periodicRecord.raiseError("[DB-PLO-30] Could not set query timestamp for update",
                                                se8,
                                                21);
                      reconnect();
                    }
                  }
              }
            }
            // execute the statement, then advance the row index
            if (cat.isInfoEnabled()) cat.info("run() : Going to perform the log... " + System.currentTimeMillis());
            periodicRecord.currentStmt.execute();
            if (cat.isInfoEnabled()) cat.info("run() : Log done! " + System.currentTimeMillis());
            // Every executed write is counted, updates included, so once the table has filled the
            // index stays at or above sizeMax.
            periodicRecord.currentIndex++;
            periodicRecord.errorListener.lastActionDone(periodicRecord);
            // Clearing the record lets the next pass fetch the next queued pair.
            periodicRecord = null;
            if (debug) cat.debug("run() : Statement executed");
          }
        }
        else
        {
          Thread.sleep(2000);
        }
      }
      catch (SQLException sqle)
      {
        cat.error(sqle);
        // State 21 is above 2, so the next write of this record first calls resetError.
        periodicRecord.raiseError("[DB-PLO-02] Could not write to table",
                                  sqle,
                                  21);
        reconnect();
      }
      catch (Exception e)
      {
        cat.error(e);
        periodicRecord.raiseError("[DB-PLO-XX] Unexpected Exception!",
                                   e,
                                   200);
        reconnect();
      }
    }
    if (cat.isDebugEnabled()) cat.debug("run() task finished");
  }
  
  /**
   * stop DatabaseWriter synchronously
   */
  public void stop()
  {
    // Because run() writes while holding the monitor, stop() waits here until any write in
    // progress has finished.
    synchronized (monitor)
    {
      running = false;
    }
  }
  
  boolean isProcessingStoped()
  {
      return !running;
  }
  
  void reconnect()
  {
    // Stopping first means run() exits after its current pass, before the database reconnects.
    stop();
    database.reconnect();
  }
}

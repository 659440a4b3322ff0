package com.zentevo.services.datalogging;

import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.AbstractListener;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListener;

import java.util.Hashtable;
import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 * A new PeriodicRecordRam is run periodically using Java Timers.<br>
 * For a given Table of Data, a PeridicRecordRam subscribes to the values of the table in the PLC.<br>
 * It gives to each table the order to create a Job.
 *
 */
public class PeriodicRecordRam extends TimerTask implements ValueListener,AbstractListener
{
  private static final Category cat = Category.getInstance(PeriodicRecordRam.class.getName());
  Table table;
  String[] plcValuesToSubscribe;
  String[] valuesToWrite;
  ISubscriber subscriber;
  Hashtable variables;
  ErrorListener errorListener;
  boolean writeStatus=false;

  /**
   * Defines a PeriodicRecordRam for a given facto die table.<br>
   * At the construction of a new PeriodicRecordRam, if the variables informed by the table cannot be
   * subscribed in the namespace, then it sends an error to the status of the Table.<br>
   *
   * @param table2 Just a facto die table.
   */
  public PeriodicRecordRam(Table table2)
  {
    table=table2;
    plcValuesToSubscribe=table.getVariablesNames();
    valuesToWrite=new String[plcValuesToSubscribe.length];
    // Capacity equals the variable count and the load factor is 1, so one entry per variable never
    // causes a rehash.
    variables=new Hashtable(plcValuesToSubscribe.length,1);
    try
    {
      subscriber=TFProcess.getProcess().getChannel().subscribe(plcValuesToSubscribe,this);
      // Slots start as "none" only if the subscription succeeds.
      for (int i=0;i<(valuesToWrite.length);i++)
      {
        valuesToWrite[i]="none";
      }
    }
    catch (Exception e) //PLC NOT ACCESSIBLE
    {
      // On failure the slots stay null. run() then throws at the "none" comparison, and its catch
      // only logs, so this table gets no RAM job.
      table.setTableStatus(ErrorListener.NAME_SPACE_ERROR,"VAR NOT ACCESSIBLE IN NAMESPACE"+e);
    }
  }

  public void notify(Object proxycy,String variableName)
  {
    // Notifications that do not carry an IData are ignored.
    if (proxycy instanceof IData)
    {
      valueChange((IData)proxycy,variableName);
    }
  }

  /** Because we have a AbstractListener we have to implement that method. @see AbstractListener */
  public void initValueChange(IData initData,String dataName)
  {
    valueChange(initData,dataName);
  }
  /**
   * Method called when a value changed in the NameSpace.<br>
   * If the quality is 1 (OK) then the value is sended to a Hashtable.
   *
   * @param data Just the object containing the data
   * @param varName Just the name of the updated value. (Also called dataName)
   */
  //called when a variable change in the namespace
  public void valueChange(IData data, String varName)
  {
    // Only quality 1 stores a value. Any other quality stores "none" and sets status 10 for the
    // table.
    if (data.getQuality()==1)
    {
      variables.put(varName,""+data.getString());
      cat.debug("RCV:"+varName+" "+data.getString());
    }
    else
    {
      variables.put(varName,"none");
      table.setTableStatus(ErrorListener.VAR_NOT_ACCESSIBLE,"VAR NOT ACCESSIBLE"+varName);
    }
  }

  /**
   * Periodically called by A Java Timer.
   * It creates a Job, and gives the list of values to write.
   */
  public void run()
  {
    try
    {
	  boolean tableStatusChangedToOK=true;
      for (int i=0;i<plcValuesToSubscribe.length;i++)
      {
        // A variable with no update yet keeps its last value, or "none" before its first update.
        if (variables.containsKey(plcValuesToSubscribe[i]))
        {
          valuesToWrite[i]=(String)variables.get(plcValuesToSubscribe[i]);
        }
      }
      for (int i=0;i<valuesToWrite.length;i++)
	  {
	    if (valuesToWrite[i].equals("none"))
	    {
          table.setTableStatus(ErrorListener.VAR_NOT_ACCESSIBLE,"VAR NOT ACCESSIBLE"+plcValuesToSubscribe[i]+", TABLE "+table.tableName);
          tableStatusChangedToOK=false;
        }
      }
      // Only status 10 is cleared, and only when every value is present. Other codes, such as 16
      // from a failed subscription, are kept.
      if (tableStatusChangedToOK && table.status==ErrorListener.VAR_NOT_ACCESSIBLE)
      {
        table.setTableStatus(ErrorListener.NO_ERROR,"NO ERROR");
      }
      // The job is created even when some values are "none". The same array is passed on every
      // tick.
      table.createAWriteToRamJob(valuesToWrite);
    }
    catch (Exception e)
    {
      // An exception is only logged at info level, and that tick produces no job.
      if(cat.isInfoEnabled())
	  {
	    cat.info("PeridicRecordRam::run() "+e);
	  }
    }
  }

  /**
   * Just an errorListener to notify you of an error.
   * @param errorListener1 just a class able to detect errors.
   */
  public void setErrorListener(ErrorListener errorListener1)
  {
    this.errorListener=errorListener1;
  }

}

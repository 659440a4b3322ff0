package com.zentevo.services.database;

import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;
import com.zentevo.util.Jni;

import java.sql.Timestamp;

import org.apache.log4j.Category;

/**
 * A record whose values are queued when a trigger variable meets a condition, in addition to any
 * periodic logging started by PeriodicRecord.
 */
public class TriggeredRecord extends PeriodicRecord {

	private static final Category cat = Category.getInstance(TriggeredRecord.class.getName());
	
	private int triggerCondition;
	private double value;
	private boolean firstGoodValueArrived=false; // To prevent from storing when the first good value comes (avoid the notification when the reference is first discovered (can be bad))
	ISubscriber triggerSubscriber;
	String trigger;
	
	/* No values, PeriodicRecord with only a trigger to log a timestamp */
	TriggeredRecord(
		Database database,
		String name,	
		String trigger,
		int triggerCondition,
		String Status, 
		String SQLError)
	{
		super(database, name, Status, SQLError);
	
		this.trigger = trigger;
		this.triggerCondition = triggerCondition;
	}
	
	/* PeriodicRecord whose values are logged when the trigger fires */
	TriggeredRecord(
		Database database,
		String name,
		String trigger,
		int triggerCondition,
		String[] variables,
		String Status,
		String SQLError)
	{
		super(database, name, variables, Status, SQLError);		
	
		this.trigger = trigger;
		this.triggerCondition = triggerCondition;
	}
	

	
	public void start()
	{
		// Start the periodic recording
		super.start();

		// Start the trigger here
		triggerSubscriber = TFProcess.getProcess().getChannel().subscribe(
			trigger,
			new ValueListenerSupport() {
				public void initValueChange(IData data, String name) 
				{
					// Notifications for other names are ignored. Only the trigger variable drives
					// triggerChange.
					if(name.equals(trigger))
						triggerChange(data,name);
				}
		
				public void valueChange(IData data, String name) 
				{
					if(name.equals(trigger))
						triggerChange(data,name);
				}
			});
	}
	
	
	public void stop(){
	  try {
	    ServerProcess.getServerProcess().getChannel().unSubscribe(triggerSubscriber);
	    triggerSubscriber = null;
	    super.stop();
	  }
	  catch (Exception e) {
	    cat.error(e);
	  }
	}

	/**
	 * Method used to be warned when a trigger change
	 * it stores the values of all the others data of the recorders which participates to the writing of a new line
	 * @param data : data which fired the trigger
	 * @param name : name of the trigger variable
	 */
	public void triggerChange(IData data, String name) 
	{
		double newValue = data.getDouble();
		boolean triggered = false;
		
		// Conditions 0 to 3 are handled. Any other value never triggers.
		switch (triggerCondition)
		{
			case 0 : // value changed
				// Compares with the previous notification. value starts at 0, but nothing triggers
				// before a good value has arrived.
				if (newValue != value)
					if (firstGoodValueArrived)
						triggered = true;
	
					// The break belongs to the case, whatever the ifs above decide, so cases never
					// fall through.
					break;
			case 1 : // positive edge
				if (newValue > value)
					if (firstGoodValueArrived)
						triggered = true;
	
					break;
			case 2 : // negative edge
				if (newValue < value)
					if (firstGoodValueArrived)
						triggered = true;
	
					break;
			case 3 : // quality became bad
				if (data.getQuality() == 0)
					if (firstGoodValueArrived)
						triggered = true;
	
					break;
		}
		// Updated on every notification, including bad-quality ones, so edges compare with the
		// last value received.
		value = newValue;
		// Set after the switch, so the first good value itself never triggers a row.
		if (data.getQuality() == 1)
			firstGoodValueArrived = true; // a valid (good) value arrived (it means that the control variable is good)
	
		if(triggered)
		{
		    // Store the timestamp
		    int j = 0;
		    Object[] tmpVal;
		    // Same layout as a periodic sample: an optional timestamp in slot 0, then the values.
		    if (super.database.sourceDatation)
		    {
		        tmpVal = new Object[super.values.length+1]; // +1 because of datation column
		        try
		        {
		            // As in PeriodicRecord, j is already 1 if the NTP call throws, so slot 0 gets
		            // the epoch timestamp.
		            tmpVal[j++] = new Timestamp(Jni.getInstance().ntpGetTimestamp());
		        }
		        catch (Exception e)
		        {
		            cat.error("date time parse exception on Jni.getInstance().ntpGetDateTime()");
		            tmpVal[j-1] = new Timestamp(0);
		        }
		    }
		    else
		        tmpVal = new Object[values.length];
		    
		    for (int i = 0; i < super.values.length; i++) 
		    {
		        // A column without a value cancels this trigger event. It is not retried later.
		        if (super.values[i].equals(""))
		        {
		            super.errorListener.lastActionButNotALogDone(this, name, "Periodic log delayed, for column " + i + " (index start from 0)");
		            return;
		        }
		        else
		            tmpVal[i+j] = super.values[i];
		    }
		    // A full queue drops the row. "Buffer full" is raised once until a put succeeds again.
		    if (!super.database.databaseWriter.queue.putNoWait(this, tmpVal))
		    {
		        if (!super.bufferIsFull)
		            super.raiseError("Buffer full", null, 50);
		        super.bufferIsFull = true;
		    }
		    else
		        super.bufferIsFull = false;
		}
	}
}

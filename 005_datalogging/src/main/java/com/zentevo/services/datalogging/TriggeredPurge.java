package com.zentevo.services.datalogging;

import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;

import org.apache.log4j.Category;

/**
 * Trigger that purges the datalogging home directory whenever the trigger
 * variable changes according to the configured trigger type
 * (0: any change, 1: increase, 2: decrease, 3: quality becomes bad).
 */

public class TriggeredPurge extends ValueListenerSupport
{
	private static final Category cat = Category.getInstance(TriggeredPurge.class.getName());

    String trigger;
    private String triggerType;
    private double value;
    /**
     * Stays false until a trigger value of quality 1 has been seen. Types 0 to 2 never fire before
     * that, so the first good value only sets the baseline.
     */
    private boolean firstGoodValueArrived = false;
    /**
     * Starts at 1 so that, with type 3, a first value of quality 0 already fires.
     */
    private int LastQualityTrigger = 1;
    ErrorListener errorListener;
    ISubscriber subscriber;
    Table[] tables;
    Datalogging dl;

    public TriggeredPurge(Datalogging dl, String trigger, String triggerType, Table[] tables)
    {
        super();
        this.trigger = trigger;
        this.triggerType = triggerType;
        this.tables = tables;
        this.dl = dl;

        try
        {
            subscriber = TFProcess.getProcess().getChannel().subscribe(trigger,this);
            // Shows the shared counter's current value without incrementing it. The count rises
            // only when a trigger fires.
            dl.addStatistic(6,"Purge triggers activated",new StringBuffer().append(Datalogging.triggerPurgeNumberStat).toString());
        }
        catch(Exception e)
        {
            // no listener is set yet while the constructor runs, so the service is told directly
            dl.errorOccured(ErrorListener.NAME_SPACE_ERROR,
                    "VAR NOT ACCESSIBLE IN NAMESPACE"+e);
        }
        if(cat.isInfoEnabled()) 
    	    cat.info(new StringBuffer().append("TriggeredPurge launched with trigger : ").append(this.trigger).toString());
    }

    /**
     * This method is called whenever a value is registered of a given Variable, even before the Variable is initialized.
     * @param v The value.
     * @param fullName The name of the value.
     */
    public void initValueChange(IData v, String fullName)
    {
        // The registration value takes the same path as a change. With types 0 to 2 it cannot
        // fire, because no good value has arrived yet.
        this.valueChange(v, fullName);
    }

    /**
     * This method is called whenever the value registered of a given Variable changes.
     * @param v The new value.
     * @param fullName The name of the value.
     */
    public void valueChange(IData v, String fullName)
    {
        if(fullName.equals(this.trigger))
            this.triggerChange(v, fullName);
    }

    public void triggerChange(IData newTriggerValue, String triggerVar)     
    {
        if(cat.isDebugEnabled()) cat.debug(new StringBuffer().append("TriggeredPurge::triggerChange(IData newValue, String name) : a new value arrived for the trigger \'")
                .append(triggerVar)
                .append("\' (old value was:")
                .append(value)
                .append(") :")
                .append(newTriggerValue.getString())
                .append(" quality:")
                .append(newTriggerValue.getQuality())
                .append("(1=good, 0=bad)").toString());

        double actualValue = newTriggerValue.getDouble();
        boolean lauchdelete=false;

        // Parsed on every change. A non-numeric type throws NumberFormatException here, and any
        // number other than 0 to 3 never fires.
        switch(Integer.parseInt(triggerType))
        {
            case 0:
                if(actualValue!=value)
                {
                    if(firstGoodValueArrived)
                        lauchdelete=true;
                    else
                        lauchdelete=false;
                }
                break;

            case 1:
                if(actualValue>value)
                {
                    if(firstGoodValueArrived)
                        lauchdelete=true;
                    else
                        lauchdelete=false;
                }
                break;

            case 2:
                if(actualValue<value)
                {
                    if(firstGoodValueArrived)
                        lauchdelete=true;
                    else
                        lauchdelete=false;
                }
                break;
            case 3:
                {
                    // Type 3 ignores the numeric value and is armed at once, so a bad value before
                    // any good one still fires.
                    firstGoodValueArrived = true;
                    // Fires only on the step into quality 0. For example, qualities 1, 0, 0, 1, 0
                    // fire on the second and fifth value.
                    if(newTriggerValue.getQuality()==0 && LastQualityTrigger!=0)
                        lauchdelete=true;
                    LastQualityTrigger=newTriggerValue.getQuality();
                }
                break;
            default:
                lauchdelete=false;
        }
        if(lauchdelete)
        {
            // Always true here, since types 0 to 2 require it and type 3 sets it.
            if(firstGoodValueArrived)
            {
                dl.addStatistic(6,"Purge triggers activated",new StringBuffer().append(++Datalogging.triggerPurgeNumberStat).toString());
            }
            Table.purgeHomeDirectory(Datalogging.BASE_PATH);
        }
        // The baseline follows every value, bad quality included. With type 1, the values 5
        // (good), 3 (bad), 4 fire on the 4.
        value = actualValue;
        // Set after the switch, so the value that first reaches good quality does not itself fire
        // types 0 to 2.
        if(newTriggerValue.getQuality()==1)
            firstGoodValueArrived = true;
    }
    
    public void setErrorListener(ErrorListener errListener)
    {
        errorListener = errListener;    
    }
}

/*
 * Queues a write-to-media job on every table of a group whenever one trigger variable moves the
 * way the trigger type asks: 0 any change, 1 increase, 2 decrease, 3 quality turning bad. The
 * constructor subscribes and publishes the current shared totals; callbacks reach triggerChange
 * through valueChange. One firing adds 1 to the media-trigger statistic (8) and 1 per table to the
 * total-backups statistic (4), both static counters in Datalogging.
 */
package com.zentevo.services.datalogging;

import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;

import org.apache.log4j.Category;

public class TriggeredRecordMedia extends ValueListenerSupport
{
	private static final Category cat = Category.getInstance(TriggeredRecordMedia.class.getName());

    String trigger;
    private String triggerType;
    /**
     * Previous trigger reading, 0.0 at start, replaced after every notification including
     * bad-quality ones.
     */
    private double value;
    /**
     * Types 0 to 2 fire only after a quality 1 reading has been handled; type 3 sets it at once.
     */
    private boolean firstGoodValueArrived = false;
    private int LastQualityTrigger = 1;
    ErrorListener errorListener;
    ISubscriber subscriber;
    Table[] tables;
    Datalogging dl;

    public TriggeredRecordMedia(Datalogging dl, String trigger, String triggerType, Table[] tables)
    {
        super();
        this.dl = dl;
        this.trigger = trigger;
        this.triggerType = triggerType;
        this.tables = tables;
        try
        {
            subscriber = TFProcess.getProcess().getChannel().subscribe(trigger,this);
        }
        catch(Exception e)
        {
            // no listener is set yet while the constructor runs, so the service is told directly
            dl.errorOccured(ErrorListener.NAME_SPACE_ERROR,
                    "VAR NOT ACCESSIBLE IN NAMESPACE"+e);
        }
        // Both totals are published as they stand, even when the subscription above failed.
        dl.addStatistic(4, "Total number of backups",new StringBuffer().append(Datalogging.totalLogNumberStat).toString());
        dl.addStatistic(8, "MEDIA Triggers activated",new StringBuffer().append(Datalogging.triggerMediaNumberStat).toString());
    	if(cat.isInfoEnabled()) cat.info(new StringBuffer().append("TriggeredRecordMedia launched with trigger : ").append(this.trigger).toString());
    }

    /**
     * This method is called whenever a value is registered of a given Variable, even before the Variable is initialized.
     * @param v The value.
     * @param fullName The name of the value.
     */
    public void initValueChange(IData v, String fullName)
    {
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
        if(cat.isDebugEnabled()) cat.debug(new StringBuffer().append("TriggeredRecordMEDIA::triggerChange(IData newValue, String name) : a new value arrived for the trigger \'")
                .append(triggerVar)
                .append("\' (old value was:")
                .append(value)
                .append(") :")
                .append(newTriggerValue.getString())
                .append(" quality:")
                .append(newTriggerValue.getQuality())
                .append("(1=good, 0=bad)").toString());
        double actualValue = newTriggerValue.getDouble();
        boolean lauchMedia=false;

        // A non-numeric type throws NumberFormatException here; numbers other than 0 to 3 never
        // fire.
        switch(Integer.parseInt(triggerType))
        {
            case 0:
                if(actualValue!=value)
                {
                    if(firstGoodValueArrived)
                        lauchMedia=true;
                    else
                        lauchMedia=false;
                }
                break;
            case 1:
                // Type 1 example: good readings 5 then 7; the 5 only sets the baseline, the 7
                // exceeds it and fires.
                if(actualValue>value)
                {
                    if(firstGoodValueArrived)
                        lauchMedia=true;
                    else
                        lauchMedia=false;
                }
                break;
            case 2:
                if(actualValue<value)
                {
                    if(firstGoodValueArrived)
                        lauchMedia=true;
                    else
                        lauchMedia=false;
                }
                break;    
            case 3:
                {
                    firstGoodValueArrived = true;
                    // LastQualityTrigger starts at 1, so a first bad reading fires; later only a
                    // step from a non-zero quality into quality 0 fires.
                    if(newTriggerValue.getQuality()==0 && LastQualityTrigger!=0)
                        lauchMedia=true;
                    LastQualityTrigger=newTriggerValue.getQuality();
                }
                break;
            default:
                lauchMedia=false;
        }

        if(lauchMedia)
        {    
            if(firstGoodValueArrived)
            {
                dl.addStatistic(8, "MEDIA Triggers activated",new StringBuffer().append(++Datalogging.triggerMediaNumberStat).toString());
            }
            // With an empty tables array the media counter still rises by one but no job is
            // queued.
            for(int i=0;i<tables.length;i++)
            {
                if(firstGoodValueArrived)
                {
                    // Counted per table: with three tables, one firing adds 1 to statistic 8 and 3
                    // to statistic 4, republishing 4 after each increment.
                    dl.addStatistic(4, "Total number of backups",new StringBuffer().append(++Datalogging.totalLogNumberStat).toString());
                }
                // Jobs are queued in array order.
                tables[i].createAWriteToMediaJob();
            }
        }            

        value = actualValue;
        if(newTriggerValue.getQuality()==1)
            firstGoodValueArrived = true;

    }
    
    public void setErrorListener(ErrorListener errListener)
    {
        errorListener = errListener;    
    }

}

/*
 * Queues an FTP write job on a table whenever the table's FTP trigger variable moves the way its
 * trigger type asks: 0 any change, 1 increase, 2 decrease, 3 quality turning bad. The constructor
 * subscribes this listener, and both channel callbacks end in triggerChange, which compares each
 * reading with the previous one kept in value. Each firing raises the static FTP counter in
 * Datalogging and republishes it as statistic 9.
 */
package com.zentevo.services.datalogging;

import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;

import org.apache.log4j.Category;

public class TriggeredRecordFtp extends ValueListenerSupport 
{
	private static final Category cat = Category.getInstance(TriggeredRecordFtp.class.getName());

    String trigger;
    private String triggerType;
    /**
     * Previous trigger reading, 0.0 at start, replaced after every notification.
     */
    private double value;
    /**
     * True after a quality 1 reading has been handled, or at once for type 3; until then types 0
     * to 2 never fire.
     */
    private boolean firstGoodValueArrived = false;
    private int LastQualityTrigger = 1;

    ErrorListener errorListener;
    ISubscriber subscriber;
    Table table;
    Datalogging dl;

    public TriggeredRecordFtp(Datalogging dl, Table table)
    {
        super();
        this.trigger = table.ftpTrigger;
        this.triggerType = table.ftpTriggerType;
        this.table = table;
        this.dl = dl;
        
        try
        {
            // On failure the error goes on the table's status, not to Datalogging, and subscriber
            // stays null.
            subscriber = TFProcess.getProcess().getChannel().subscribe(trigger,this);
        }
        catch(Exception e)
        {
            table.setTableStatus(ErrorListener.NAME_SPACE_ERROR,
                "VAR NOT ACCESSIBLE IN NAMESPACE"+e);
        }
        // Outside the try, so the shared count is published even when subscribing failed.
        dl.addStatistic(9,"FTP triggers activated",new StringBuffer().append(Datalogging.triggerFtpNumberStat).toString());
    	if(cat.isInfoEnabled()) cat.info(new StringBuffer().append("TriggeredRecordFtp launched with trigger : ").append(trigger).toString());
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
        if(cat.isDebugEnabled()) cat.debug(new StringBuffer().append("TriggeredFTP::triggerChange(IData newValue, String name) : a new value arrived for the trigger \'")
                .append(triggerVar)
                .append("\' (old value was:")
                .append(value)
                .append(") :")
                .append(newTriggerValue.getString())
                .append(" quality:")
                .append(newTriggerValue.getQuality())
                .append("(1=good, 0=bad)").toString());

        double actualValue = newTriggerValue.getDouble();

        boolean lauchFtp=false;

        // Parsed on every call; a non-numeric type throws NumberFormatException, and numbers other
        // than 0 to 3 never fire but still move value.
        switch(Integer.parseInt(triggerType))
        {
            case 0:
                if(actualValue!=value)
                {
                    if(firstGoodValueArrived)
                        lauchFtp=true;
                    else
                        lauchFtp=false;
                }
                break;
            case 1:
                // Type 1 example: good readings 5 then 7; the 5 only sets the baseline, the 7
                // exceeds it and fires.
                if(actualValue>value)
                {
                    if(firstGoodValueArrived)
                        lauchFtp=true;
                    else
                        lauchFtp=false;
                }
                break;
            case 2:
                if(actualValue<value)
                {
                    if(firstGoodValueArrived)
                        lauchFtp=true;
                    else
                        lauchFtp=false;
                }
                break;

            case 3:
                {
                    firstGoodValueArrived = true;
                    // LastQualityTrigger starts at 1, so a first bad reading fires; after that
                    // only the step into quality 0 fires, and further bad readings stay silent
                    // until another quality arrives.
                    if(newTriggerValue.getQuality()==0 && LastQualityTrigger!=0)
                        lauchFtp=true;
                    LastQualityTrigger=newTriggerValue.getQuality();
                }
                break;
            default:
                lauchFtp=false;
        }

        if(lauchFtp)
        {
            if(firstGoodValueArrived)
            {
                // Pre-increment, so the published text is the new total across every FTP trigger.
                dl.addStatistic(9,"FTP triggers activated",new StringBuffer().append(++Datalogging.triggerFtpNumberStat).toString());
            }
            table.createAWriteToFtpJob();
        }
        // Bad-quality readings move the baseline too, so their getDouble is what the next reading
        // is compared against.
        value = actualValue;
        if(newTriggerValue.getQuality()==1)
            firstGoodValueArrived = true;
    }
    
    public void setErrorListener(ErrorListener errListener)
    {
        errorListener = errListener;    
    }
}

/*
 * Copies a snapshot of a table's logged variables into a RAM write job whenever the table's
 * trigger variable moves the way its trigger type asks (0 any change, 1 increase, 2 decrease, 3
 * quality turning bad). The constructor subscribes in one call to all the variables plus the
 * trigger. Every callback caches the reading's text through setValue, and trigger readings then go
 * on to triggerChange. On firing, cached texts are copied in table order into valuesToWrite,
 * missing ones are flagged on the table status, and the array goes to createAWriteToRamJob.
 */
package com.zentevo.services.datalogging;

import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;

import java.util.Hashtable;

import org.apache.log4j.Category;

public class TriggeredRecordRam extends ValueListenerSupport
{
	private static final Category cat = Category.getInstance(TriggeredRecordRam.class.getName());

    String trigger;
    private String triggerType;
    private double value;
    private boolean firstGoodValueArrived = false;
    private int LastQualityTrigger = 1;
    ErrorListener errorListener;
    ISubscriber subscriber;
    Table table;
    String[] plcValuesToSubscribe;
    /**
     * Slot i is the text written for plcValuesToSubscribe[i]; "none" means no good value is known.
     */
    String[] valuesToWrite;
    /**
     * Variable name to latest text, or "none" after a quality 0 reading; the trigger's reading
     * lands here too but is never written.
     */
    Hashtable variables;
    Datalogging dl;
    boolean TriggerError=false;

    public TriggeredRecordRam(Datalogging dl, Table table)
    {
        super();
        this.dl = dl;
        this.trigger = table.trigger;
        this.triggerType = table.triggerType;
        this.table = table;
        this.plcValuesToSubscribe = table.getVariablesNames();
        valuesToWrite = new String[plcValuesToSubscribe.length];

        variables = new Hashtable(plcValuesToSubscribe.length,1);
        dl.addStatistic(7,"RAM triggers activated",new StringBuffer().append(Datalogging.triggerRamNumberStat).toString());
        // the logged variables plus the trigger itself
        String[] varsToSubscribe = new String[plcValuesToSubscribe.length+1];
        System.arraycopy(plcValuesToSubscribe,0,varsToSubscribe,0,plcValuesToSubscribe.length);
        // The trigger takes the extra last slot, so indexes 0 to n-1 still line up with
        // valuesToWrite.
        varsToSubscribe[varsToSubscribe.length-1] = trigger;

        try
        {
            subscriber = TFProcess.getProcess().getChannel().subscribe(varsToSubscribe,this);
            for (int i=0;i<valuesToWrite.length;i++)
            {
                // Filled only when subscribe returns normally, marking every slot as not yet
                // received.
                valuesToWrite[i] = "none";
            }
        }
        catch(Exception e)
        {
            table.setTableStatus(ErrorListener.NAME_SPACE_ERROR,
                "VAR NOT ACCESSIBLE IN NAMESPACE"+e);
        }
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

    private void setValue(IData v, String fullName)
    {
        // Quality 1 caches the text; quality 0 caches "none" and flags the table; any other
        // quality keeps the previous entry.
        if(v.getQuality()==1)
            variables.put(fullName,""+v.getString());
        else
            if(v.getQuality()==0)
            {
                variables.put(fullName,"none");
                table.setTableStatus(ErrorListener.VAR_NOT_ACCESSIBLE, "VAR NOT ACCESSIBLE"+fullName);
            }
    }

    /**
     * This method is called whenever the value registered of a given Variable changes.
     * @param v The new value.
     * @param fullName The name of the value.
     */
    public void valueChange(IData v, String fullName)
    {
        if(fullName.equals(this.trigger))
        {
            // Cached before the decision, so a bad trigger reading also flags the table as
            // VAR_NOT_ACCESSIBLE.
            setValue(v,fullName);
            this.triggerChange(v, fullName);
        }
        else
        {
            setValue(v,fullName);
        }
    }

    public void triggerChange(IData newTriggerValue, String triggerVar)     
    {
        if(cat.isDebugEnabled()) cat.debug(new StringBuffer().append("TriggeredRecordRam::triggerChange(IData newValue, String name) : a new value arrived for the trigger \'")
                .append(triggerVar)
                .append("\' (old value was:")
                .append(value)
                .append(") :")
                .append(newTriggerValue.getString())
                .append(" quality:")
                .append(newTriggerValue.getQuality())
                .append("(1=good, 0=bad)").toString());

        double actualValue = newTriggerValue.getDouble();

        boolean lauchRam=false;

        switch(Integer.parseInt(triggerType))
        {
            case 0:
                if(actualValue!=value)
                {
                    if(firstGoodValueArrived)
                        lauchRam=true;
                    else
                        lauchRam=false;
                }
                break;
            case 1:
                if(actualValue>value)
                {
                    if(firstGoodValueArrived)
                        lauchRam=true;
                    else
                        lauchRam=false;
                }
                break;
            case 2:
                if(actualValue<value)
                {
                    if(firstGoodValueArrived)
                        lauchRam=true;
                    else
                        lauchRam=false;
                }
                break;

            case 3:
                {
                    firstGoodValueArrived = true;
                    // LastQualityTrigger starts at 1, so a first bad trigger reading fires; later
                    // only a step into quality 0 does.
                    if(newTriggerValue.getQuality()==0 && LastQualityTrigger!=0)
                        lauchRam=true;
                    LastQualityTrigger=newTriggerValue.getQuality();
                }
                break;
            default:
                lauchRam=false;

        }

        if(lauchRam)
        {
            if(firstGoodValueArrived)
            {
                dl.addStatistic(7,"RAM triggers activated",new StringBuffer().append(++Datalogging.triggerRamNumberStat).toString());
            }
            for(int i=0;i<plcValuesToSubscribe.length;i++)
            {
                // A name never notified has no entry, so its slot keeps "none" from the
                // constructor.
                if(variables.containsKey(plcValuesToSubscribe[i]))
                    valuesToWrite[i] =(String)variables.get(plcValuesToSubscribe[i]);
            }
            boolean oneError = false;
            for (int i=0;i<valuesToWrite.length;i++)
            {
                // setTableStatus is called once per missing variable. Example: A good "12", B bad
                // gives ["12","none"]; B is flagged, nothing is cleared, and the job is still
                // queued with "none" in it.
                if(valuesToWrite[i].equals("none"))
                {
                    table.setTableStatus(ErrorListener.VAR_NOT_ACCESSIBLE, "VAR NOT ACCESSIBLE"+plcValuesToSubscribe[i]+", TABLE "+table.tableName);
                    oneError = true;
                }
            }
            // Only VAR_NOT_ACCESSIBLE is cleared once every value is present; other statuses such
            // as NAME_SPACE_ERROR are left unchanged.
            if(!oneError&&(table.status==ErrorListener.VAR_NOT_ACCESSIBLE))
                table.setTableStatus(ErrorListener.NO_ERROR,"NO ERROR");

            // The same valuesToWrite array is passed on every firing and refilled by the next.
            table.createAWriteToRamJob(valuesToWrite);
        }

        // Bad-quality trigger readings move the baseline too.
        value = actualValue;
        if(newTriggerValue.getQuality()==1)
            firstGoodValueArrived = true;
    }
    
    public void setErrorListener(ErrorListener errListener)
    {
        errorListener = errListener;    
    }
}

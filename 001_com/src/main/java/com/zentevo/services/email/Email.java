/*
 * Runs the mail service. init builds one EmailSender from the service configuration and one
 * AnEmail per configured entry, then orders the entries so those flagged as SMS come first. start
 * subscribes every entry and then starts the sender; stop unsubscribes them, stops the sender and
 * wakes run, which blocks its thread until then. init must therefore precede start, and the array
 * and sender it creates are shared by start and stop. Failures in init or start are logged and
 * rethrown as TechnicalException, while failures in stop are only logged.
 */
package com.zentevo.services.email;

import com.oroinc.net.smtp.mail.Message;
import com.zentevo.data.IMultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.template.AbstractService;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.Category;

public class Email extends AbstractService implements IEmailTags
{
	/*-----------------*/
	/*- Class members -*/
	/*-----------------*/
  public static int EM_NO_ERROR = 0 ;
  public static int EM_SERVER_REFUSE = 10 ;
  public static int EM_NOT_SEND = 11 ;
  public static int EM_LOST = 12 ;

    /*-----------------*/
    /* Private members */
    /*-----------------*/
    //the logger
    private static final Category logger = Category.getInstance(Email.class.getName()) ;
    /**
     * Single sender shared by every AnEmail; it is created in init, started in start and stopped
     * in stop.
     */
    private EmailSender emailSender ;
    /**
     * Built in init with EMAIL_NB slots and sorted with SMS entries first; start and stop walk it
     * in that order.
     */
    private AnEmail[] emailArray ;

    /* ************************************
     * init
     * ************************************
    ------------------------------------------------------------------------------
    public void init()

    ------------------------------------------------------------------------------
    Return: nothing
    ------------------------------------------------------------------------------
    Description:
        init module
    ------------------------------------------------------------------------------
    Arguments: No
     ------------------------------------------------------------------------------
     ------------------------------------------------------------------------------ */
    public void init() throws OperatingModeException, TechnicalException
    {
	// Any failure is logged and thrown on as a TechnicalException.
	try
	{
	    // Call super.init() to be compliant with contract
	    super.init() ;
	    logger.debug("Entering Email.init()");

            logger.debug("Creating EmailSender instance") ;
            // All sender settings come from this service's configuration, with AUTH, QUEUE_SIZE
            // and WAIT_FAILURE read as integers.
            emailSender = new EmailSender(this,  logger,  super.config.getString("SMTP_SERVER_ADDRESS"),
                                         super.config.getInt("AUTH"),
                                        super.config.getString("AUTH_LOGIN"),
                                            super.config.getString("AUTH_PASSWORD"),
                                            super.config.getInt("QUEUE_SIZE"),
                                            super.config.getInt("WAIT_FAILURE")
                                            ) ;

            logger.debug("Creating EmailArray object") ;
            // Each entry's configuration lives under EMAILS as EMAIL0, EMAIL1 and so on, up to
            // EMAIL_NB minus one. A lookup that gives null makes the AnEmail constructor throw,
            // which ends init through the catch below.
            IMultiData subCfgArray = (IMultiData)super.config.getData("EMAILS") ;

            // An EMAIL_NB of zero gives an empty array, so start and stop then only touch the
            // sender.
            emailArray = new AnEmail[super.config.getInt("EMAIL_NB")] ;
            for(int i=0; i<emailArray.length; i++)
                emailArray[i] = new AnEmail((Configurator)subCfgArray.getData("EMAIL"+i),
                                            super.config.getString("FROM"),
                                            super.config.getString("REPLYTO_ADDRESS"),
                                            emailSender,
                                            logger) ;

            // Arrays.sort on objects is stable, so configuration order is kept within the SMS
            // group and within the mail group. For example, mail0, sms1, mail2 becomes sms1,
            // mail0, mail2.
            Arrays.sort(emailArray,  new MailvsSmsComparator()) ;



            logger.debug("Ending Email.init()");
	}
	catch(Exception e)
	{
	    // Any failure, including the constructor of a single entry, aborts the whole init.
	    logger.error(e.getMessage(),e);
	    throw new TechnicalException(e);
	}
    }
    /* ************************************
     * start
     * ************************************
    ------------------------------------------------------------------------------
    public void start()

    ------------------------------------------------------------------------------
    Return: nothing
    ------------------------------------------------------------------------------
    Description:
	    start module
    ------------------------------------------------------------------------------
    Arguments: No
     ------------------------------------------------------------------------------
     ------------------------------------------------------------------------------ */
    public void start () throws OperatingModeException, TechnicalException
    {
        logger.debug("Entering Email.start()");
	// super.start runs outside the try, so its own exceptions reach the caller unwrapped.
	super.start();
	try
	{
        // Every entry subscribes before the sender starts. If one subscription throws, the
        // remaining entries stay unsubscribed and the sender is not started.
        for(int i=0; i<emailArray.length; i++)
            emailArray[i].subscribeAll() ;

	    emailSender.start();
	}
	catch(Exception e)
	{
	    logger.error(e.getMessage(),e);
	    throw new TechnicalException(e);
	}
        logger.debug("Ending Email.start()") ;
    }
    /* ************************************
     * stop
     * ************************************
    ------------------------------------------------------------------------------
    public void stop()

    ------------------------------------------------------------------------------
    Return: nothing
    ------------------------------------------------------------------------------
    Description:
        stop module
    ------------------------------------------------------------------------------
    Arguments: No
     ------------------------------------------------------------------------------
     ------------------------------------------------------------------------------ */
    public void stop()  throws OperatingModeException, TechnicalException
    {
        logger.debug("Entering Email.stop()") ;
	super.stop();
	try
	{
        // If one entry throws here, the remaining entries and the sender stop are skipped. The
        // exception is only logged, so stop still goes on to wake run.
        for(int i=0; i<emailArray.length; i++)
            emailArray[i].unsubscribeAll() ;

	    emailSender.stop() ;
	}
	catch(Exception e)
	{
	    logger.error("Problem occurred during stop : "+e) ;
	}
        // notifyAll needs this object's monitor, which the synchronized block provides; it
        // releases the thread waiting in run.
        synchronized (this)
        {
            notifyAll() ;
        }

        logger.debug("Ending Email.stop()") ;
    }

    /* ************************************
     * run
     * Stay alive until stop()
     * ************************************
    ------------------------------------------------------------------------------
      public void run()

    ------------------------------------------------------------------------------
    Return: nothing
    ------------------------------------------------------------------------------
    Description:
         run
    ------------------------------------------------------------------------------
    Arguments: No
     ------------------------------------------------------------------------------*/
    public void run()
    {
        synchronized (this)
        {
            try
            {
                // Returns once stop calls notifyAll or the thread is interrupted; an interruption
                // is absorbed and run simply ends.
                wait() ; // woken up by stop()
            }
            catch(InterruptedException ie)
            {
            }
        }
    }

    /**
     * Forwards a statistic entry to the base service unchanged.
     */
    public void publishStatistics(int key, String desc, String info)
    {
        super.addStatistic(key, desc, info) ;
    }

    /**
     * Orders entries by their message's SMS flag only: negative when just the first is SMS,
     * positive when just the second is, and zero when both match.
     */
    private class MailvsSmsComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Message m1 = ((AnEmail)o1).getMessage() ;
            Message m2 = ((AnEmail)o2).getMessage() ;

            int ret = 0 ;
            if(m1.isSms() && !m2.isSms())
                ret = -1 ;
            else
            {
                if(!m1.isSms() && m2.isSms())
                    ret = 1 ;
                else
                    ret = 0 ;
            }
            return ret ;
        }
    }
}

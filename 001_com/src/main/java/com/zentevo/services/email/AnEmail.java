package com.zentevo.services.email;

import com.oroinc.net.smtp.mail.Message;
import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/* ***********************
 * class AnEmail       *
 * *********************
 ----------------------------
 Attribute
 ----------------------------
 private Category logger ;
 the logger where errors are sent

 private EmailSender emailSender ;
 the emailSender

 private Updater updater ;
 the updater

 private String name ;
 name of this email

 private int trigCond ;
 trigger condition

 private IData value = null ;
 latest value memorized

 private Message message ;
 message object to be sent

 private Vector text = new Vector() ;
 static part of email that can have variable part and
 that can be updated later during "visit" of subscription

 private Hashtable objectIndex = new Hashtable() ;
 index to know what index of the text at what variable
 belongs to

 private String triggerName ;
 the name of the trigger that will make email sent

 private ISubscriber subscriber ;
 to subscribe on the variables

 private ISubscriber triggerSubscriber ;
 to subscribe on trigger

 private boolean firstGoodValueArrived = false ;
 boolean to know if a first good value arrived for the
 trigger

 ----------------------------
 Methods
 ----------------------------

 public AnEmail(Configurator cfgEmail, String from, String to, EmailSender in, Category l)
 constructor

 public void subscribeAll()
 subscribe on trigger and variables of our mail

 public void unsubscribeAll()
 unsubscribe from the trigger and variables of our mail

 private String getTextBody()
 get the full text body for the mail

 private void postEmail()
 post our email into the emailSender.postMessage()

 public void valueChange(IData value, String name)
 triggered on change

 public void initValueChange(IData value, String name)
 triggered on first change

 ------------------------------
 Internal Class Updater
 ------------------------------
 private class Updater extends ValueListenerSupport
 -----------------------------
 Attribute
 -----------------------------
 private AnEmail owner ;
 the email that use the updater

 ------------------------------
 Methods
 ------------------------------
 private Updater(AnEmail email)
 basic constructor

 public notify(IData value, String name)
 triggered to update the variable parts of the email body with a new value
 ------------------------------------------------------------------------------------------------------------------*/
public class AnEmail extends ValueListenerSupport implements ITriggerType, IEmailTags
{
    private Category		logger ;
    private EmailSender		emailSender ;
    private Updater updater ;
    private String		name ;
    private int trigCond ;
    private IData value = null ;
    private Message message ;
    private String attachment;
    /**
     * Body pieces in order: static text, plus one empty slot per {variable}, which Updater fills
     * in.
     */
    private Vector text = new Vector() ;
    /**
     * Maps a variable name to a Vector of Integer slot indexes in text; a name used twice has two
     * indexes.
     */
    private Hashtable objectIndex = new Hashtable() ;
    private String triggerName ;
    private ISubscriber subscriber ;
    private ISubscriber triggerSubscriber ;
    /**
     * Set only by a quality-1 trigger value and never reset. The edge triggers stay silent until
     * it is set.
     */
    private boolean firstGoodValueArrived = false ;

	/**
	 * Reads one email definition and splits its body template into static parts and variable
	 * slots.
	 */
	public AnEmail(Configurator cfgEmail, String from, String to, EmailSender in, Category l)
	{
	    name			= cfgEmail.getString("NAME") ;
	    emailSender  		= in ;
	    logger             		= l ;
	    updater             	= new Updater(this) ;
	    trigCond          		= cfgEmail.getInt("TYPE") ;
	    this.triggerName  		= cfgEmail.getString("TRIGGER_NAME");
	    logger.debug("AnEmail:AnEmail() : Create Message object") ;

	    // Create message object
	    message = new Message() ;

	    message.setFrom(from) ;
	    // The to argument is the reply-to address; recipients come from RECIPIENTS.
	    message.setReplyTo(to) ;
            message.setSubject(cfgEmail.getString("SUBJECT")) ;
            message.setTo(getRecipientList(cfgEmail.getString("RECIPIENTS"))) ;
            if(cfgEmail.getInt("ATTACHMENT") == 1)
            {
                String file = new StringBuffer().append(cfgEmail.getString("ATTACHMENT_MEDIA")).append(cfgEmail.getString("ATTACHMENT_FILE")).toString() ;

                message.addAttachment(file);
            }
            message.setType(cfgEmail.getBoolean("IS_SMS")) ;

            // Start reading text of the email (body part)
	    logger.debug("AnEmail:AnEmail() : Going to Read email body") ;
            String entry = "" ;
	    // BODY lines are keyed "0" to "n-1", and each one is ended with CRLF.
	    for(int j=0; j<((MultiData)cfgEmail.getData("BODY")).size(); j++)
		entry += ((MultiData)cfgEmail.getData("BODY")).getString(j+"") + "\r\n" ;

            logger.debug("AnEmail:AnEmail() : Reading email body : " + entry) ;

            // split the body into static parts and {variable} parts
            int startIndex = 0 ;
            int endIndex = 0 ;

            // Example: "T={t} C\r\n" gives text ["T=", "", " C\r\n"] and objectIndex {"t": [1]}.
            // An unmatched '{' throws and aborts the constructor.
            while((endIndex=entry.indexOf('{', startIndex)) != -1)
            {
                String staticPart = entry.substring(startIndex, endIndex) ;
                text.addElement(staticPart) ;
                logger.debug("static part: " + staticPart) ;

                startIndex = endIndex+1 ;
                endIndex = entry.indexOf('}', startIndex) ;
                if(endIndex == -1)
                    throw new RuntimeException("Bad text entry, missing '}' !!!") ;
                // A nested '{' becomes part of the name: "{a{b}" names the variable "a{b".
                String varPart = entry.substring(startIndex, endIndex) ;
                logger.debug("variable part on " + varPart) ;
                // try to get this variable from the hash, if not present, it means that'a a NEW variable
                // so create it and add the information in our index (so updater can found it !
                Vector v = (Vector)objectIndex.get(varPart) ;
                if(v==null)
                {
                    logger.debug("  creating new vector for updater") ;
                    // means that it's new variable
                    v = new Vector() ;
                    objectIndex.put(varPart, v) ;
                }
                // The index is taken before the empty slot is added, so it points at that slot.
                v.addElement(new Integer(text.size())) ;
                text.addElement("") ;
                startIndex=endIndex+1 ;
            }
            // keep the remaining static text
            if(startIndex < entry.length())
                text.addElement(entry.substring(startIndex, entry.length())) ;

            // typeDescription is indexed by TYPE, so a value outside that table throws here.
            logger.info("New Email created: trigger is '" + ITriggerType.typeDescription[trigCond] + "' on '" + cfgEmail.getString("TRIGGER_NAME") + "'") ;
    }

    /* ************************************
     * subscribeAll
     * ************************************
    ------------------------------------------------------------------------------------------------------------------
     public void subscribeAll()

    ------------------------------------------------------------------------------------------------------------------
    Return: void
    ------------------------------------------------------------------------------------------------------------------
    Description:
         subscribe on trigger and variables of our mail

    ------------------------------------------------------------------------------------------------------------------
    Arguments: No
     ------------------------------------------------------------------------------------------------------------------*/
    public void subscribeAll()
    {
        // One topic per distinct variable name.
        String[] topics = new String[objectIndex.size()] ;
        int index=0 ;
        for(Enumeration e=objectIndex.keys(); e.hasMoreElements();)
            topics[index++]=(String)e.nextElement() ;

        triggerSubscriber = TFProcess.getProcess().getChannel().subscribe(triggerName, 0, this) ;
        logger.debug("Subscribtion to trigger done : " + triggerName + " subscriber class=" + triggerSubscriber.getClass()) ;
        subscriber = TFProcess.getProcess().getChannel().subscribe(topics, 0, updater) ;
        logger.debug("Subscribtion to topics done (" + topics.length + " topics) subscriber class=" + subscriber.getClass()) ;
        // fill every variable part with a placeholder value
        Data v = new Data() ;
        v.setString("####") ;
        for(int i=0; i<topics.length; i++)
        {
            updater.notify(v, topics[i]) ;
        }
    }

    /* ************************************
     * unsubscribeAll
     * ************************************
    ------------------------------------------------------------------------------------------------------------------
     public void unsubscribeAll()

    ------------------------------------------------------------------------------------------------------------------
    Return: void
    ------------------------------------------------------------------------------------------------------------------
    Description:
         unsubscribe from the trigger and variables of our mail

    ------------------------------------------------------------------------------------------------------------------
    Arguments: No
     ------------------------------------------------------------------------------------------------------------------*/
    public void unsubscribeAll()
    {
        logger.debug("subscriber=" + subscriber + " triggerSubscriber=" + triggerSubscriber) ;
        // Each unsubscribe is guarded separately, so a failing or null trigger subscriber does not
        // prevent the topics unsubscribe.
        try { TFProcess.getProcess().getChannel().unSubscribe(triggerSubscriber) ; } catch(Exception e){}
        logger.debug("UnSubscribtion to trigger done") ;
        try { TFProcess.getProcess().getChannel().unSubscribe(subscriber) ; } catch(Exception e){}
        logger.debug("UnSubscribtion to topics done") ;
    }
    /* ************************************
     * valueChange
     * ************************************
    ------------------------------------------------------------------------------------------------------------------
     public void valueChange(IData value, String name)

    ------------------------------------------------------------------------------------------------------------------
    Return: void
    ------------------------------------------------------------------------------------------------------------------
    Description:
         triggered on change
    ------------------------------------------------------------------------------------------------------------------
    Arguments: IData value, String name
     ------------------------------------------------------------------------------------------------------------------*/
    public void valueChange(IData newValue, String name)
    {
        logger.debug("AnEmail:valueChange() : new value arrived : object=" + newValue + " name=" + name) ;

        // get value as double to check it and analyse what to do
        double d = newValue.getDouble() ;

        boolean postTheEmail = false ;
        // 0 fires on any change, 1 on a rise, 2 on a fall, 3 on quality 0. Any other TYPE never
        // sends. The edge cases compare against the previous value's getDouble.
        switch(trigCond)
        {
            // The first notification only stores a value, because no previous value exists yet.
            case 0:
                if(this.value != null)
                {
                    if(d!=this.value.getDouble() && firstGoodValueArrived)
                    {
                        postTheEmail = true ;
                    }
                }
                break ;
            case 1:
                if(this.value != null)
                {
                    if(d>this.value.getDouble() && firstGoodValueArrived)
                    {
                        postTheEmail = true ;
                    }
                }
                break ;
            case 2:
                if(this.value != null)
                {
                    if(d<this.value.getDouble() && firstGoodValueArrived)
                    {
                        postTheEmail = true ;
                    }
                }
                break ;
            case 3:
                if(newValue.getQuality() == 0)
                {
                    postTheEmail = true ;
                }
                break ;
        }

        // a movement has been detected, if in value
        if(postTheEmail == true)
        {
            // prepare the string to be set
            updater.notify(newValue, name) ;
            // post the email
            postEmail() ;
        }

        // The value is stored whatever its quality, so a bad value becomes the reference for the
        // next comparison.
        this.value = newValue ;

        // Runs after the check, so the first good-quality value cannot itself send a mail.
        if(newValue.getQuality() == 1)
            firstGoodValueArrived = true ;
    }
    /* ************************************
     * initValueChange
     * ************************************
    ------------------------------------------------------------------------------------------------------------------
     public void initValueChange(IData value, String name)

    ------------------------------------------------------------------------------------------------------------------
    Return: void
    ------------------------------------------------------------------------------------------------------------------
    Description:
         triggered on first change

    ------------------------------------------------------------------------------------------------------------------
    Arguments: IData value, String name
     ------------------------------------------------------------------------------------------------------------------*/
    public void initValueChange(IData newValue, String name)
    {
        logger.debug("AnEmail:initValueChange() : Received FIRST trigger notification on " + name + ", value is " + newValue) ;

        valueChange(newValue, name) ;
    }
    /* ************************************
     * postEmail
     * ************************************
    ------------------------------------------------------------------------------------------------------------------
      private void postEmail()

    ------------------------------------------------------------------------------------------------------------------
    Return: void
    ------------------------------------------------------------------------------------------------------------------
    Description:
         post our email into the emailSender.postMessage()
    ------------------------------------------------------------------------------------------------------------------
    Arguments: No
     ------------------------------------------------------------------------------------------------------------------*/
    private void postEmail()
    {
        logger.debug("AnEmail:postEmail() : Regenerate the message body of email '" + name + "' with new variables values") ;
        String msgBody = getTextBody() ;
        logger.debug("AnEmail:postEmail() : new message body : " + msgBody) ;
        // The same Message instance is reused and refilled for every post.
        message.setBodyMessage(msgBody) ;

        try
        {
            logger.debug("AnEmail:postEmail() : Post email into email sender queue...") ;
            emailSender.postMessage(message) ;
            logger.debug("AnEmail:postEmail() : Email posted") ;
        }
        catch(EmailException e)
        {
            // Failures are logged and not rethrown, so the trigger callback always returns
            // normally.
            logger.error("Could not send the email : Email queue is full or Email service is stopped", e) ;
        }
        catch(Exception e)
        {
            logger.error("Could not send the email : Post email into email sender queue failed !", e) ;
        }
    }
    /* ************************************
     * getTextBody
     * ************************************
    ------------------------------------------------------------------------------------------------------------------
      private String getTextBody()

    ------------------------------------------------------------------------------------------------------------------
    Return: String
    ------------------------------------------------------------------------------------------------------------------
    Description:
         get the full text body for the mail
    ------------------------------------------------------------------------------------------------------------------
    Arguments: No
     ------------------------------------------------------------------------------------------------------------------*/
    private String getTextBody()
    {
        StringBuffer sb = new StringBuffer() ;
        for(int i=0; i<text.size(); i++)
            sb.append((String)text.elementAt(i)) ;
        return sb.toString() ;
    }

    private Vector getRecipientList(String s)
    {
        // Empty entries are skipped and spaces are kept: "a@x, b@y" gives "a@x" and " b@y".
        StringTokenizer st = new StringTokenizer(s, ",");

        Vector result = new Vector() ;
        int count = st.countTokens() ;
        for(int i=0; i<count; i++)
            result.addElement(st.nextToken()) ;
        return result ;
    }

    public Message getMessage()
    {
        return message;
    }

/* ************************************
 * CLASS Updater
 * ************************************
 ----------------------------
 Attribute
 ----------------------------
 private AnEmail owner ;
 our owner (ref to our manager)
 ----------------------------

 ----------------------------
 Methods
 ----------------------------
private Updater(AnEmail email)
 basic constructor

public notify(IData value, String name)
triggered to update the variable parts of the email body with a new value
 ------------------------------------------------------------------------------------------------------------------*/
    private static class Updater extends ValueListenerSupport
    {
        /**
         * Reads and writes the owner's text and objectIndex directly.
         */
        private final AnEmail owner ;
        /* ************************************
         * updater
         * ************************************
        ------------------------------------------------------------------------------
          private Updater(AnEmail email)

        ------------------------------------------------------------------------------
        Return: nothing
        ------------------------------------------------------------------------------
        Description:
            basic constructor
        ------------------------------------------------------------------------------
        Arguments:
            AnEmail
        ------------------------------------------------------------------------------
         ------------------------------------------------------------------------------ */
        private Updater(AnEmail email)
        {
            owner = email ;
        }
        /* ************************************
         * notify
         * ************************************
        ------------------------------------------------------------------------------
        public void notify(IData value, String name)

        ------------------------------------------------------------------------------
        Return: void
        ------------------------------------------------------------------------------
        Description:
            triggered to update the variable parts of the email body with a new value
        ------------------------------------------------------------------------------
        Arguments:
            IData value, String name
        ------------------------------------------------------------------------------
         ------------------------------------------------------------------------------
         */
        public void notify(IData value, String name)
        {
            // refresh the string cached
            Vector v = (Vector)owner.objectIndex.get(name) ;
            // Names that are not template variables are ignored.
            if(v == null)
                return ;

            // get the string that will position in the email 
            // an invalid quality is shown as "####"
            String content = (value.getQuality()==0)?("####"):(value.getString()) ;

            // Writes the same content into every slot of that variable.
            for(int i=0; i<v.size(); i++)
                owner.text.setElementAt(content, ((Integer)v.elementAt(i)).intValue()) ;
            owner.logger.debug("Updater:notify() : Email body of " + name + " has been updated") ;
        }

        /**
         * Initial and later values are handled the same way.
         */
        public void initValueChange(IData value, String name)
        {
            notify(value, name) ;
        }

        public void valueChange(IData value, String name)
        {
            notify(value, name) ;
        }
    }
}

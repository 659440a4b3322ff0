/*
 * Queues outgoing email and SMS messages and delivers them in batches on one background thread.
 * Callers use postMessage, which stores a copy in the bounded fifo under its lock and notifies.
 * SenderDelegate.run waits on the same lock, splits the fifo into SMS and email batches, empties
 * it and then calls sendEmails outside the lock. sendEmails passes SMS to the native layer and
 * sends all emails over one SMTP session; on failure it requeues the unsent rest and sleeps before
 * the next batch. The thread runs only after start; stop clears isRunning, wakes the thread and
 * joins it.
 */
package com.zentevo.services.email;

import com.oroinc.net.smtp.SMTPClient;
import com.oroinc.net.smtp.SMTPReply;
import com.oroinc.net.smtp.mail.Message;
import com.zentevo.template.AbstractService;
import com.zentevo.util.Jni;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;

public class EmailSender
{
    static final boolean LOG_MESSAGE_CONTENT_IN_DEBUG_LEVEL = false;

    static final int DEFAULT_SMTP_PORT = 25;

    /**
     * Slot indices passed as the first argument of publishStatistics; NB_SMTP_ERRORS_INDEX
     * receives both the error counts and the "Last Error" text, so the later call overwrites that
     * slot.
     */
    static final int NB_SMTP_ERRORS_INDEX = 3;
    static final int NB_MAILS_SENT_INDEX = 4;
    static final int NB_CONNECTION_ERRORS_INDEX = 5;
    static final int NB_MAILS_QUEUED_INDEX = 6;
    static final int NB_SMS_SENT_INDEX = 7;
    static final int NB_SMS_QUEUED_INDEX = 8;
    static final int LAST_ERROR_SEEN_INDEX = 9;

    /**
     * Counts SMTP failures after the connection was made; the error branches of sendEmails publish
     * it with a post-increment, so the value shown is the count before the current failure.
     */
    long smtpErrorsCounter = 0;

    /**
     * Pre-incremented in the connection-failure branch, so the published value includes the
     * failure being reported.
     */
    long connErrorsCounter = 0;

    /**
     * Cumulative over all batches since construction; published after every sendEmails call.
     */
    long nbEmailsSentTotal = 0;

    /**
     * Counts recipients, not messages: one successful native send to three numbers adds 3.
     */
    long nbSmsSentTotal = 0;

    private Category logger;

    /**
     * Producer queue bounded by sizeMax and also the monitor for all wait/notify traffic between
     * callers and the sender thread; isSuspended and isRunning are changed while holding it.
     */
    private Vector fifo;

    /**
     * Batch lists filled from fifo under its lock and cleared at the end of sendEmails; in the
     * shown code only the sender thread touches them after construction.
     */
    private Vector emailsToSend;

    private Vector smsToSend;

    /**
     * Cleared by stop; run and the send loops in sendEmails test it between steps, so a stop ends
     * the current batch early.
     */
    private boolean isRunning;

    /**
     * While true, the sender thread waits on fifo instead of draining it; only start sets it back
     * to false.
     */
    private boolean isSuspended;

    private SenderDelegate delegate;

    /**
     * Null until the first start, which is why stop checks it before joining.
     */
    private Thread engine;

    private String server; //!< smtp server

    private int port; //!< smtp port (default 25)

    /**
     * postMessage rejects a post once fifo holds this many messages; with 0 every post is
     * rejected.
     */
    private int sizeMax; //!< max email queue size

    /**
     * In seconds; sendEmails multiplies it by 1000 for Thread.sleep.
     */
    private int waitTime; //!< wait time after one failure

    private boolean authNeeded;

    private String authLogin;

    private String authPassword;

    /**
     * Receives error codes through setError and is cast to Email for every publishStatistics call,
     * so it must be an Email or the sender thread gets a ClassCastException, which run catches and
     * logs.
     */
    AbstractService service;

    /**
     * Because isRunning starts true, postMessage accepts messages before start is called; they
     * stay in fifo until the thread runs and drains them.
     */
    public EmailSender(AbstractService aService,
                       Category aLogger,
                       String aServer,
                       int aSmtpAuthLevel,
                       String aSmtpAuthLogin,
                       String aSmtpAuthPassword,
                       int aQueueSize,
                       int aWaitTime)
    {
        service = aService;
        logger = aLogger;
        server = aServer;
        sizeMax = aQueueSize;
        waitTime = aWaitTime;
        port = DEFAULT_SMTP_PORT;
        // Only a level of exactly 1 enables login/password authentication; any other value makes
        // sendEmails use the plain login.
        if (aSmtpAuthLevel == 1)
        {
            authNeeded = true;
        }
        else
        {
            authNeeded = false;
        }
        authLogin = aSmtpAuthLogin;
        authPassword = aSmtpAuthPassword;
        fifo = new Vector();
        emailsToSend = new Vector();
        smsToSend = new Vector();
        isRunning = true;
        isSuspended = false;
        // The password is never written to the log; the login is, in the second info message.
        if (logger.isInfoEnabled())
        {
            StringBuffer message;
            message = new StringBuffer();
            message.append("EmailSender created:\n");
            message.append("SMTP server: ").append(server).append("\n");
            message.append("queue size: ").append(sizeMax).append("\n");
            message.append("wait time: ").append(waitTime);
            logger.info(message.toString());
        }
        if (authNeeded && logger.isInfoEnabled())
        {
            logger.info("SMTP authentication needed (login: " + authLogin + ")");
        }
    }

    /**
     * Each call builds a new SenderDelegate, so waitAfterFailure starts false and the first batch
     * is sent without the failure delay.
     */
    public void start()
    {

        synchronized (fifo)
        {
            isSuspended = false;
            // Wakes a sender thread left blocked in fifo.wait() by an earlier suspend, so it
            // rechecks the flags.
            fifo.notify();
        }

        isRunning = true;

        delegate = new SenderDelegate(service);

        engine = new Thread(delegate, "Email Sender");

        engine.start();

    }

    /**
     * No notify is needed: a thread in the middle of a batch finishes sendEmails and then, on the
     * next loop pass, sees the flag and waits.
     */
    public void suspend()
    {
        synchronized (fifo)
        {
            isSuspended = true;
        }

    }

    /**
     * The flag change and notify happen under the lock so a thread blocked in wait wakes, sees
     * isRunning false, and leaves its loop; join then blocks until that thread ends, which can
     * include a waitTime sleep or an SMTP step in progress.
     */
    public void stop()
    {

        synchronized (fifo)
        {
            isRunning = false;
            fifo.notify();
        }

        if (engine != null)
        {
            try
            {
                engine.join();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Also called by the sender thread itself to requeue messages after a failed batch, so the
     * same full-queue and stopped checks apply to retries.
     */
    public void postMessage(Message aMessage) throws EmailException
    {

        // Fails fast before taking the lock when the service has been stopped.
        if (isRunning == false)
        {
            logger.error("Message lost (service is not running) : " + aMessage);
            throw new EmailException("Email service is stopped.");
        }

        synchronized (fifo)
        {
            // Size check and add happen under one lock, so the sender cannot drain between them;
            // with sizeMax 10, a fifo of 9 accepts the post and reaches 10, a fifo of 10 sets
            // EM_LOST and throws.
            if (fifo.size() >= sizeMax)
            {
                service.setError(Email.EM_LOST);
                throw new EmailException("Email queue is full.");

            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("EmailSender:postMessage() : Adding email into queue...");
                }
                // Stores a new Message built from aMessage rather than the caller's object.
                fifo.addElement(new Message(aMessage));
                if (logger.isDebugEnabled())
                {
                    logger.debug("EmailSender:postMessage() : " + fifo.size() + " email(s) are present into queue");
                    logger.debug("EmailSender:postMessage() : Notifying SenderDelegate thread...");
                }
                // If the sender is busy in sendEmails no thread is waiting and this notify has no
                // effect, but the next loop pass finds the fifo non-empty and skips the wait, so
                // the message is not stranded.
                fifo.notify(); // notify queue manager into sender thread
            }
        }
    }

    /**
     * The Runnable run by the engine thread; in the shown code only this thread calls sendEmails,
     * so the batch lists, the counters and waitAfterFailure are changed by one thread.
     */
    private class SenderDelegate implements Runnable
    {

        /**
         * Set by any failure of the email part of a batch and consumed at the start of the next
         * sendEmails, which then sleeps waitTime seconds before retrying.
         */
        private boolean waitAfterFailure = false;

        /**
         * Same object as the outer service field; it shadows it inside this class.
         */
        private AbstractService service;

        public SenderDelegate (AbstractService aService)
        {
            service = aService;
        }

        /**
         * Each pass waits if needed, drains the fifo into the batch lists while holding the lock,
         * then sends the batch without it; the loop ends when isRunning is false at the top.
         */
        public void run()
        {
            while (EmailSender.this.isRunning)
            {
                try
                {
                    //synchronized while fill sending queue
                    synchronized (EmailSender.this.fifo)
                    {
                        //wait while suspended or while queue is empty
                        if (EmailSender.this.isSuspended || (EmailSender.this.isRunning && EmailSender.this.fifo.size() == 0))
                        {
                            try
                            {
                                if (EmailSender.this.logger.isDebugEnabled())
                                {
                                    EmailSender.this.logger.debug("SenderDelegate:run() : Entering wait()...");
                                }
                                EmailSender.this.fifo.wait();
                                if (EmailSender.this.logger.isDebugEnabled())
                                {
                                    EmailSender.this.logger.debug("SenderDelegate:run() : End of wait()!");
                                }
                            }
                            catch (InterruptedException ex)
                            {
                                // An interrupt is only logged; the pass goes on to the checks
                                // below.
                                EmailSender.this.logger.error("Wait interrupted!", ex);
                            }
                        }
                        if (EmailSender.this.logger.isDebugEnabled())
                        {
                            EmailSender.this.logger.debug("SenderDelegate:run() : iSuspended=" + EmailSender.this.isSuspended + " isRunning=" + EmailSender.this.isRunning);
                        }

                        //if engine has been halted from somewhere
                        if (EmailSender.this.isRunning == false || EmailSender.this.isSuspended)
                        {
                            continue;
                        }

                        //check if there are mail to send
                        if (EmailSender.this.fifo.size() == 0)
                        {
                            // Covers a wake-up with nothing queued, such as from start after a
                            // suspend.
                            continue;
                        }

                        // collect statistics
                        ((Email)service).publishStatistics(NB_MAILS_QUEUED_INDEX,
                                                   "Emails queued",
                                                   "" + EmailSender.this.fifo.size());

                        //copy fifo content into sending queue
                        for (int i = 0; i < EmailSender.this.fifo.size(); i++)
                        {
                            Message lMessage;
                            lMessage = (Message)EmailSender.this.fifo.elementAt(i);
                            if (lMessage.isSms())
                            {
                                EmailSender.this.smsToSend.addElement(lMessage);
                            }
                            else
                            {
                                EmailSender.this.emailsToSend.addElement(lMessage);
                            }
                        }

                        if (EmailSender.this.logger.isDebugEnabled())
                        {
                            EmailSender.this.logger.debug("SenderDelegate:run() : sending queue filled with fifo content queue size =" + EmailSender.this.fifo.size());
                        }

                        //flush queue messages
                        EmailSender.this.fifo.removeAllElements();

                    } //synchronized while fill sending queue

                    //send e-mail toward SMTP server
                    sendEmails();

                }
                catch (Throwable ex)
                {
                    EmailSender.this.logger.error(ex);
                }
            }

        }

        /**
         * Sends one drained batch: optional delay after a previous failure, all SMS through the
         * native layer, then all emails over one SMTP connection. On an email failure the flags
         * set along the way choose the error branch, and the unsent emails go back to the fifo.
         * Statistics are published and both batch lists are cleared at the end whatever happened.
         */
        private void sendEmails()
        {
            int index = 0;
            // One-element array handed to Vector.toArray: with one recipient it is filled and
            // reused, with more a new array of the right size is returned, and with none its
            // single element is set to null.
            String[] addresses = new String[1];
            int addressesCount;

            Message message;
            int mailsCount;
            int mailsSent;
            int smsCount;
            SMTPClient client;
            boolean connected;
            boolean success;
            boolean mailHeaderSent;
            boolean mailContentSent;
            long startTime;
            long stopTime;

            // Sizes are read once; the lists cannot change during this call because only this
            // thread changes them.
            mailsCount = EmailSender.this.emailsToSend.size();
            smsCount = EmailSender.this.smsToSend.size();

            mailsSent = 0;

            if (EmailSender.this.logger.isDebugEnabled())
            {
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : start of emails sending");
            }

            //if a previous error was encountered, must wait
            if (waitAfterFailure)
            {
                if (EmailSender.this.logger.isDebugEnabled())
                {
                    EmailSender.this.logger.debug("SenderDelegate:sendEmails() : waiting for " + EmailSender.this.waitTime + " seconds...");
                }
                try
                {
                    // Example: waitTime 30 gives 30000 ms; the sleep happens before any SMS or
                    // email of the new batch is sent.
                    Thread.sleep(EmailSender.this.waitTime * 1000);
                }
                catch (InterruptedException ex)
                {
                    EmailSender.this.logger.info("interrupted", ex);
                }
                // Reset even if the sleep was interrupted, so the delay applies to only one batch
                // after each failure.
                waitAfterFailure = false;
            }

            startTime = System.currentTimeMillis();

            if (EmailSender.this.logger.isInfoEnabled())
            {
                EmailSender.this.logger.info("SenderDelegate:sendEmails() : " + mailsCount + " message(s) to send " + smsCount + "SMS.");
            }

            // create SMTP client
            if (EmailSender.this.logger.isDebugEnabled())
            {
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : create SMTP client...");
            }
            // Progress flags for the email session; the catch block tests them in order to tell
            // which step failed.
            connected = false;
            success = false;
            mailHeaderSent = false;
            mailContentSent = false;
            client = new SMTPClient();
            if (EmailSender.this.logger.isDebugEnabled())
            {
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : created !");
            }
            // The listener receives the SMTP protocol commands and replies and writes them through
            // logger.
            client.addProtocolCommandListener(new PrintCommandListener(EmailSender.this.logger));
            if (EmailSender.this.logger.isDebugEnabled())
            {
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : protocol command listener added");
            }

            // send SMS through the native layer
            if (EmailSender.this.logger.isDebugEnabled())
            {
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : SMS sending");
            }
            // The native message connection is opened once per batch around all SMS sends; the
            // loop stops early if isRunning is cleared.
            if (smsCount != 0)
            {
                Jni.getInstance().smsOpenMessageConnection();
                for (int smsIndex = 0; (smsIndex < smsCount) && (EmailSender.this.isRunning); smsIndex++)
                {
                    if (EmailSender.this.logger.isDebugEnabled())
                    {
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : formatting SMS");
                    }
                    message = (Message)EmailSender.this.smsToSend.elementAt(smsIndex);
                    Vector recipients = message.getRecipients();
                    String text = message.getBodyMessage();
                    if (EmailSender.this.logger.isDebugEnabled())
                    {
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : message content : " + text);
                    }
                    // Only a true result is counted, per recipient, in both nbSmsSentTotal and
                    // mailsSent.
                    boolean res= Jni.getInstance().smsSendMessages((String[])recipients.toArray(addresses), text);
                    if (EmailSender.this.logger.isDebugEnabled())
                    {
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : Message is sent : " + res);
                    }
                    if (res)
                    {
                        EmailSender.this.nbSmsSentTotal += recipients.size();
                        mailsSent += recipients.size();
                    }
                }
                Jni.getInstance().smsCloseMessageConnection();
            }

            // if some plain text emails must be sent
            if (mailsCount != 0)
            {
                // update native SMTP status
                Jni.getInstance().smtpSetStatus(2);

                try
                {
                    if (EmailSender.this.logger.isDebugEnabled())
                    {
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : connecting to SMTP server (" + EmailSender.this.server + ")...");
                    }
                    // The native server name and modem connection are set up before the socket
                    // connect; the finally block below calls semiCloseModemConnection even when
                    // connect throws.
                    Jni.getInstance().smtpSetServerName(EmailSender.this.server);
                    Jni.getInstance().openModemConnection(EmailSender.this.server);
                    client.connect(InetAddress.getByName(EmailSender.this.server), EmailSender.this.port);
                    // A socket connect can succeed while the server's greeting is not a 2xx reply;
                    // this throws with connected still false, so the catch treats it as a
                    // connection error.
                    if (!(SMTPReply.isPositiveCompletion(client.getReplyCode())))
                    {
                        EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error while trying to connect to SMTP server (" + EmailSender.this.server + "), reply code : " + client.getReplyCode()
                                      + ")");
                        String smtpError = "SMTP server refused connection.";
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "Last Error", smtpError);
                        throw new IOException(smtpError);
                    }
                    // Set only after a positive greeting, which separates connection failures from
                    // later ones in the catch block.
                    connected = true;
                    if (EmailSender.this.logger.isDebugEnabled())
                    {
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : connected !");
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : authentication...");
                    }
                    if (EmailSender.this.authNeeded)
                    {
                        if (EmailSender.this.logger.isDebugEnabled())
                        {
                            EmailSender.this.logger.debug("SenderDelegate:sendEmails() : ...with secured login/password (" + EmailSender.this.authLogin + ")...");
                        }
                        // Authenticated login when authLevel was 1; otherwise the plain login.
                        success = client.login(EmailSender.this.authLogin, EmailSender.this.authPassword);
                    }
                    else
                    {
                        success = client.login();
                    }
                    // Throwing here, with connected true and success false, selects the
                    // authentication branch of the catch.
                    if (!success)
                    {
                        EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error while trying to login to SMTP server (" + EmailSender.this.server + "), reply code : " + client.getReplyCode() + ")");
                        String smtpError = "SMTP server refused client login.";
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "Last Error", smtpError);
                        throw new IOException(smtpError);
                    }
                    if (EmailSender.this.logger.isDebugEnabled())
                    {
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : authenticated !");
                    }

                    // index lives in method scope, so after an exception it still points at the
                    // message that failed and the requeue loop starts there.
                    for (index = 0; (index < mailsCount) && (EmailSender.this.isRunning); index++)
                    {
                        // Reset per message so the flags describe only the current one when an
                        // exception occurs.
                        mailHeaderSent = false;
                        mailContentSent = false;
                        if (EmailSender.this.logger.isDebugEnabled())
                        {
                            EmailSender.this.logger.debug("SenderDelegate:sendEmails() : sending message " + (index + 1) + "(/" + mailsCount + ")");
                        }

                        message = (Message)EmailSender.this.emailsToSend.elementAt(index);

                        // send header
                        if (EmailSender.this.logger.isDebugEnabled())
                        {
                            EmailSender.this.logger.debug("SenderDelegate:sendEmails() : sending message header...");
                        }

                        // sending "MAIL FROM:<sender_email_address>"
                        client.setSender(message.getFrom());

                        // sending list of recipients
                        addressesCount = 0;
                        Enumeration recipientEnumeration = message.getRecipients().elements();
                        while (recipientEnumeration.hasMoreElements())
                        {
                            String recipient = (String)recipientEnumeration.nextElement();
                            // A rejected recipient is only logged and left out; the message still
                            // goes to every accepted one.
                            if (client.addRecipient(recipient))
                            {
                                addressesCount++;
                            }
                            else
                            {
                                if (EmailSender.this.logger.isDebugEnabled())
                                {
                                    EmailSender.this.logger.debug("Error : Recipient ('" + recipient + "') unknown by SMTP server or mailbox is full ! (reply code : " + client.getReplyCode() + ")");
                                }
                            }
                        }

                        // Set even when no recipient was accepted, so a failure past this point is
                        // treated as a content failure.
                        mailHeaderSent = true;
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : message header sent !");

                        // if valid recipients are present
                        if (addressesCount == 0)
                        {
                            String smtpError = "SMTP server did not authorize any recipients, message cannot be sent !";
                            ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "Last Error", smtpError);
                            EmailSender.this.logger.error(smtpError);
                        }
                        else
                        {
                            if (EmailSender.this.logger.isDebugEnabled())
                            {
                                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : " + message.toString());
                            }
                            // A false reply throws with mailHeaderSent true and mailContentSent
                            // false, selecting the content branch of the catch.
                            if (!client.sendShortMessageData(message.toString()))
                            {
                                throw new IOException("SMTP server refused the message data.");
                            }
                            EmailSender.this.logger.debug("SenderDelegate:sendEmails() : message sent !");
                            mailsSent++;
                            nbEmailsSentTotal++;
                            mailContentSent = true;
                            Jni.getInstance().smtpIncMailCount();
                        }
                    }

                    EmailSender.this.logger.debug("SenderDelegate:sendEmails() : logout from SMTP server...");
                    client.logout();
                    EmailSender.this.logger.debug("SenderDelegate:sendEmails() : logout !");
                }
                catch (Exception ex)
                {
                    // Branches are chosen by the first flag still false. Example: login refused
                    // leaves connected true and success false, so the second branch runs; an
                    // exception after the last message, such as from logout, reaches the final
                    // else.
                    if (connected == false)
                    {
                        // catched exception generated by client.connect()
                        EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error occured while connecting to SMTP server (check SMTP server address)", ex);
                        ((Email)service).publishStatistics(NB_CONNECTION_ERRORS_INDEX, "Connection Errors", "" + (++EmailSender.this.connErrorsCounter));
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "Last Error", "Problem occurred while connecting to SMTP server (check SMTP server address)");
                        service.setError(Email.EM_SERVER_REFUSE);
                        Jni.getInstance().smtpIncConnectionError();
                        service.setError(Email.EM_SERVER_REFUSE);
                    }
                    else if (!success)
                    {
                        // catched exception generated by client.login()
                        EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error occured while authenticating to SMTP server (check user/password)", ex);
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "SMTP Errors", "" + (EmailSender.this.smtpErrorsCounter++));
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "Last Error", "Problem occured while authenticating to SMTP server (check user/password)");
                        service.setError(Email.EM_SERVER_REFUSE);
                        Jni.getInstance().smtpIncMailErrorCount();
                    }
                    else if (mailHeaderSent == false)
                    {
                        // catched exception generated by client.setSender()
                        // or client.addRecipient()
                        EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error occured while sending header to SMTP server", ex);
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "SMTP Errors", "" + (EmailSender.this.smtpErrorsCounter++));
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "Last Error", "Problem occured while sending header to SMTP server (retry later)");
                        service.setError(Email.EM_NOT_SEND);
                        Jni.getInstance().smtpIncMailErrorCount();
                    }
                    else if (mailContentSent == false)
                    {
                        // catched exception generated by client.sendShortMessageData()
                        EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error occured while sending message to SMTP server", ex);
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "SMTP Errors", "" + (EmailSender.this.smtpErrorsCounter++));
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "Last Error", "Problem occured while sending message to SMTP server (retry later)");
                        service.setError(Email.EM_NOT_SEND);
                        Jni.getInstance().smtpIncMailErrorCount();
                    }
                    else
                    {
                        // catched exception generated by client.logout()
                        EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error occured", ex);
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "SMTP Errors", "" + (EmailSender.this.smtpErrorsCounter++));
                        ((Email)service).publishStatistics(NB_SMTP_ERRORS_INDEX, "Last Error", "Problem occured while sending message to SMTP server (retry later)");
                        service.setError(Email.EM_NOT_SEND);
                        Jni.getInstance().smtpIncMailErrorCount();
                    }
                    // Set in every failure branch, so the next batch starts with the waitTime
                    // sleep.
                    waitAfterFailure = true;

                    //put back into e-mail queue all unsent message(s)
                    if (EmailSender.this.logger.isDebugEnabled())
                    {
                        EmailSender.this.logger.debug("SenderDelegate:sendEmails() : Put " + (mailsCount - index) + " mail(s) into email sender queue");
                    }
                    // Example: 5 emails failing on index 2 requeue indices 2, 3 and 4, including
                    // the failed one; a connect or login failure leaves index 0 and requeues all
                    // 5; a logout failure leaves index 5 and requeues none.
                    for (int k = index; k < mailsCount; k++)
                    {
                        try
                        {
                            // Goes through postMessage, so a stopped service or a full fifo makes
                            // it throw; the message is then logged as an error and not retried.
                            EmailSender.this.postMessage((Message)EmailSender.this.emailsToSend.elementAt(k));
                        }
                        catch (EmailException exe)
                        {
                            EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error while trying to put mail(s) into email sender queue", exe);
                        }

                    }
                }
                finally
                {
                    // a verifier ce cas !!!
                    if (connected && success && mailHeaderSent && mailContentSent && (index == mailsCount))
                    {
                        service.setError(Email.EM_NO_ERROR);
                    }

                    try
                    {
                        // Disconnects only when a connection was made; a disconnect error is
                        // logged and does not stop the statistics and cleanup below.
                        if (connected)
                        {
                            EmailSender.this.logger.debug("SenderDelegate:sendEmails() : disconnecting from SMTP server...");
                            client.disconnect();
                            EmailSender.this.logger.debug("SenderDelegate:sendEmails() : disconnected !");

                            index = 0;
                            addressesCount = 0;
                        }
                    }
                    catch (IOException ex)
                    {
                        EmailSender.this.logger.error("SenderDelegate:sendEmails() : Error while disconnecting from SMTP server", ex);
                    }
                    finally
                    {
                        // Runs whether or not connect, disconnect or any earlier step failed,
                        // pairing with openModemConnection above.
                        Jni.getInstance().semiCloseModemConnection(EmailSender.this.server);
                    }
                }
            } //end if, some texts emails present
            ((Email)service).publishStatistics(NB_SMS_SENT_INDEX, "SMS sent", "" + nbSmsSentTotal);
            ((Email)service).publishStatistics(NB_SMS_QUEUED_INDEX, "SMS queued", "" +  smsCount);
            ((Email)service).publishStatistics(NB_MAILS_SENT_INDEX, "Emails sent", "" + nbEmailsSentTotal);
            ((Email)service).publishStatistics(NB_MAILS_QUEUED_INDEX, "Emails queued", "" + mailsCount);
            // Emails that need a retry are already back in the fifo, so clearing here keeps them
            // from being sent twice.
            EmailSender.this.emailsToSend.removeAllElements();
            EmailSender.this.smsToSend.removeAllElements();

            stopTime = System.currentTimeMillis();
            if (EmailSender.this.logger.isDebugEnabled())
            {
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : Time spent to send emails : " + (stopTime - startTime) + " ms");
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : Emails and SMS sent : " + mailsSent);
                // The fifo size here counts requeued messages plus any posted during this batch.
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : Emails queued : " + EmailSender.this.fifo.size());
                EmailSender.this.logger.debug("SenderDelegate:sendEmails() : end of emails sending");
            }

        }
    }
}

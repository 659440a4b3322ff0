/*
 * Assembles one outgoing mail as text. Setters and constructors fill the sender, reply address,
 * recipient and attachment lists, subject and body, and toString renders the headers, the body
 * part and, when attachments exist, one MIME part per attachment between boundary lines. Every
 * constructor sets the boundary first, so both derived delimiter strings are ready before
 * rendering. The Date header is computed anew on each toString, from a native clock when it
 * answers and from the system clock otherwise. setTo, addTo, setAttachments and addAttachment only
 * append to the lists and never clear them.
 */
package com.oroinc.net.smtp.mail;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

public class Message
{
    // Line terminator to use in the result mail
    private final static String CRLF = "\r\n" ;

    /**
     * SimpleDateFormat pattern for the Date header: weekday and month abbreviations, the day
     * without a leading zero, and 24-hour time. It is used with an English locale so the names do
     * not follow the platform locale.
     */
    private final static String MAIL_DATEFORMAT = "EEE, d MMM yyyy HH:mm:ss" ;

    // Character set named in the Content-Type header of the generated mail.
    private final static String PREFERRED_CHARSET = "ISO-8859-1" ;

    // MIME version to tag in the generated mail
    private final static String MIME_VERSION = "1.0" ;

    // MIME user agent
    private final static String USER_AGENT = "FCHMI embedded User Agent" ;

    /**
     * Sentinel passed to setBoundary to ask for a random boundary instead of a fixed one.
     */
    private final static String AUTO_SPAWN_BOUNDARY = "" ;

    // Private instance data
    private String from = "" ;
    private String replyTo = "" ;
    /**
     * Recipients in insertion order, joined by ", " in the To header.
     */
    private Vector toList = new Vector() ;
    private String subject = "" ;
    private String date = "" ;
    private String bodyMessage = "" ;
    private String bodyMessageMimeType = "" ;
    private String bodyMessageFormat = "" ;
    /**
     * Attachment names; a non-empty list switches toString to multipart/mixed output.
     */
    private Vector attachmentList = new Vector() ;

    /**
     * boundary is the raw token quoted in the Content-Type header, intermediateBoundary opens each
     * part and finalBoundary closes the message; only setBoundary updates all three together.
     */
    private String boundary = "" ;
    private String intermediateBoundary = "" ;
    private String finalBoundary = "" ;

    /**
     * Read back through both getType and isSms; it does not change the rendered text.
     */
    private boolean isSms = false ;

    public Message()
    {
	setBoundary(AUTO_SPAWN_BOUNDARY) ;
    }

    public Message(final String from, final String replyTo, final String to, final String subject, final String bodyMessage)
    {
	setBoundary(AUTO_SPAWN_BOUNDARY) ;
	setFrom(from) ;
	setReplyTo(replyTo) ;
	addTo(to) ;
	setSubject(subject) ;
	setBodyMessage(bodyMessage) ;
    }

    public Message(final String from, final String replyTo, final Vector to, final String subject, final String bodyMessage)
    {
	setBoundary(AUTO_SPAWN_BOUNDARY) ;
	setFrom(from) ;
	setReplyTo(replyTo) ;
	setTo(to) ;
	setSubject(subject) ;
	setBodyMessage(bodyMessage) ;
    }

    public Message(final String from, final String replyTo, final Vector to, final String subject, final String bodyMessage, final Vector attachments)
    {
	setBoundary(AUTO_SPAWN_BOUNDARY) ;
	setFrom(from) ;
	setReplyTo(replyTo) ;
	setTo(to) ;
	setSubject(subject) ;
	setBodyMessage(bodyMessage) ;
	setAttachments(attachments) ;
    }

    public Message(final Message original)
    {
	setBoundary(AUTO_SPAWN_BOUNDARY) ;
	setFrom(original.getFrom()) ;
	setReplyTo(original.getReplyTo()) ;
	setTo(original.getRecipients()) ;
	setType(original.getType()) ;
	setSubject(original.getSubject()) ;
	setBodyMessage(original.getBodyMessage()) ;
	setAttachments(original.getAttachments()) ;
    }

    /**
     * Derives both delimiters from the chosen token: for token X the intermediate delimiter is --X
     * and the final one is --X--.
     */
    public void setBoundary(String boundary)
    {
	if(boundary.equals(AUTO_SPAWN_BOUNDARY))
	    this.boundary = getUniqueBoundary() ;
	else
	    this.boundary = boundary ;
	intermediateBoundary = new StringBuffer().append("--").append(this.boundary).toString() ;
	finalBoundary = new StringBuffer().append(intermediateBoundary).append("--").toString() ;
    }

    public void setFrom(final String from)
    {
	this.from = from ;
	if(replyTo=="")
	    replyTo = from ;
    }

    /**
     * An empty reply address falls back to the current sender, so setFrom must come before
     * setReplyTo, as the constructors do.
     */
    public void setReplyTo(final String replyTo)
    {
	if(replyTo.equals(""))
	    this.replyTo = this.from ;
	else
	    this.replyTo = replyTo ;
    }

    /**
     * Copies each element of the given vector after any recipients already present; a non-String
     * element makes the cast throw ClassCastException.
     */
    public void setTo(final Vector to)
    {
	Enumeration recipientEnumeration = to.elements() ;

	while (recipientEnumeration.hasMoreElements())
	    toList.addElement(new String((String)recipientEnumeration.nextElement())) ;
    }
    
    public void setType(final boolean val) 
    {
	this.isSms = val;
    }
  
    public void addTo(String to)
    {
        toList.addElement(new String(to)) ;
    }

    public void setSubject(final String subject)
    {
        this.subject = subject ;
    }
   
    /**
     * The MIME type is recomputed from the body text on every call. A text/plain result adds
     * format=flowed to the body's Content-Type, and any other type gets no format parameter.
     */
    public void setBodyMessage(final String bodyMessage)
    {
	this.bodyMessage = bodyMessage ;
	bodyMessageMimeType = MIMEType.getMessageMIMEType(this.bodyMessage) ;

	if(bodyMessageMimeType.equals("text/plain"))
	    this.bodyMessageFormat = "; format=flowed" ;
	else
	    this.bodyMessageFormat = "" ;
    }

    public void setAttachments(final Vector attachments)
    {
	Enumeration attachmentEnumeration = attachments.elements() ;

	while (attachmentEnumeration.hasMoreElements())
	    attachmentList.addElement(new String((String)attachmentEnumeration.nextElement())) ;
    }

    public void addAttachment(String attachment)
    {
            attachmentList.addElement(new String(attachment)) ;
    }

    public String toString()
    {
	StringBuffer result = new StringBuffer();

        date = getDate(); 
          
	// The stored date is refreshed on every render, so two renders of the same message can carry
	// different Date headers.
	result.append(new StringBuffer().append("Date: ").append(date).toString()) ;
	result.append(CRLF) ;

	result.append(new StringBuffer().append("From: ").append(from).toString());
	result.append(CRLF) ;

	result.append("User-Agent: " + USER_AGENT) ;
	result.append(CRLF) ;

	result.append("X-Accept-Language: fr, en") ;
	result.append(CRLF) ;

	result.append("MIME-Version: " + MIME_VERSION) ;
	result.append(CRLF) ;

	result.append(new StringBuffer().append("Reply-To: ").append(replyTo).toString()) ;
	result.append(CRLF) ;

	Enumeration recipientEnumeration = toList.elements() ;

	result.append("To: ") ;
	while (recipientEnumeration.hasMoreElements())
	{
	    result.append((String)recipientEnumeration.nextElement()) ;
	    if (recipientEnumeration.hasMoreElements())
		result.append(", ") ;
	}
	result.append(CRLF) ;
	result.append(new StringBuffer().append("Subject: ").append(subject).toString()) ;
	result.append(CRLF) ;

	// With attachments, the top-level Content-Type becomes multipart/mixed. The body headers that
	// follow then serve as the first part's headers, opened by the intermediate boundary.
	if(!attachmentList.isEmpty())
	{
	    result.append(new StringBuffer().append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"").toString()) ;
	    result.append(CRLF) ;
	    result.append(CRLF) ;
	    result.append("This is a multi-part message in MIME format.") ;
	    result.append(CRLF) ;
	    result.append(intermediateBoundary) ;
	    result.append(CRLF) ;
	}

	result.append(new StringBuffer().append("Content-Type: ").append(bodyMessageMimeType).append("; charset=").append(PREFERRED_CHARSET).append(bodyMessageFormat).toString()) ;
	result.append(CRLF) ;
	result.append("Content-Transfer-Encoding: 7bit") ;
	result.append(CRLF) ;
	result.append(CRLF) ;

	// The body is followed by two line breaks; in multipart mode a third one is added below,
	// before the first attachment boundary.
	result.append(bodyMessage);
	result.append(CRLF) ;
	result.append(CRLF);

	if(!attachmentList.isEmpty())
	{
            result.append(CRLF);

	    Enumeration attachmentEnumeration = attachmentList.elements() ;

	    while (attachmentEnumeration.hasMoreElements())
	    {
		// Each attachment part is opened by the intermediate boundary, and its text comes from
		// Attachment. The final boundary is written once, after the last part: for two attachments
		// and boundary X the sequence is --X, part, --X, part, --X--.
		result.append(intermediateBoundary) ;
		result.append(CRLF) ;
		result.append((new Attachment((String)attachmentEnumeration.nextElement())).toString()) ;
	    }
	    result.append(finalBoundary) ;
	    result.append(CRLF) ;
	}
	return(result.toString()) ;
    }

    /**
     * Builds a token from two random longs, for example -----123-----456; either long may be
     * negative and then adds a minus sign.
     */
    private String getUniqueBoundary()
    {
	Random r = new Random() ;

	StringBuffer unique = new StringBuffer().append("-----").append(String.valueOf(r.nextLong())).append("-----").append(String.valueOf(r.nextLong())) ;

	return(unique.toString()) ;
    }

    /**
     * Starts from the current system time and overwrites it with the six clock fields from Jni
     * only when all six calls return. Any exception thrown by them leaves the system time in
     * place. The fields go straight into Calendar.set, whose month argument counts from zero.
     */
    private String getDate()
    {
        Format  formatter;
        Calendar calendar = Calendar.getInstance() ;
        formatter = new SimpleDateFormat(MAIL_DATEFORMAT, Locale.ENGLISH);
        try
        {
           int sec = com.zentevo.util.Jni.getInstance().ntpGetSeconds();
           int min = com.zentevo.util.Jni.getInstance().ntpGetMinutes();
           int hour = com.zentevo.util.Jni.getInstance().ntpGetHours();
           int day  = com.zentevo.util.Jni.getInstance().ntpGetDay();
           int month = com.zentevo.util.Jni.getInstance().ntpGetMonth();
           int year = com.zentevo.util.Jni.getInstance().ntpGetYear();
           calendar.set(year, month, day, hour, min, sec );
        }
        catch(Exception e)
        {}
        return formatter.format(calendar.getTime());
    } 
    
    public String getFrom()
    {
	return(from) ;
    }

    public String getReplyTo()
    {
	return(replyTo) ;
    }

    /**
     * Returns the live list itself, so changes made by the caller show up in this message.
     */
    public Vector getRecipients()
    {
	return(toList) ;
    }

    public String getSubject()
    {
	return(subject) ;
    }

    public String getBodyMessage()
    {
	return(bodyMessage) ;
    }

    /**
     * Returns the live list itself, so additions made by the caller are rendered by toString.
     */
    public Vector getAttachments()
    {
	return(attachmentList) ;
    }

    public boolean getType()
    {
        return isSms;
    }

    /**
     * Same flag as getType.
     */
    public boolean isSms()
    {
        return isSms;
    }

}

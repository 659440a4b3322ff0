/*
 * Builds the MIME body part for one file attachment as text. The constructor derives the short
 * name and extension from the path and looks up encoding, content type and disposition in
 * MIMEType. toString then checks that the file exists, reads it as base64 or line-based 7bit text,
 * and writes headers plus content. If any step fails, it emits a text/plain error-report part
 * instead. Failing steps record their reason in __lastError, which the later steps and the caller
 * read.
 */
package com.oroinc.net.smtp.mail;

import com.oroinc.net.smtp.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Title: Attachment
 * Description: An attachment is a file that can be send within a mail
 */
public class Attachment {
   private static final String CRLF = "\r\n";
   private String     __attachmentFilename   ;
   /**
    * Stays 0 until isExistingAttachment finds the file; the size appears only in the too-big error
    * messages.
    */
   private long       __attachmentSize       = 0;
   private String     __shortFilename        ;
   private String     __fileExtension        ;
   private String     __encodingFormat       ;
   private String     __mimeType             ;
   private String     __disposition;
   /**
    * Starts empty so toString can tell whether a failing step recorded a reason.
    */
   private String     __lastError            = "";
/**
 * Standard constructor
 * @param filename the attachment filename
 */
   public Attachment (String filename) {
      __attachmentFilename = filename   ;
      // Must run before getFileExtention, which reads __shortFilename; if the name lookup fails it
      // is "", giving extension "" and MIMEType's default row.
      __shortFilename      = getShortFilename();
      __fileExtension      = getFileExtention();
      __encodingFormat     = MIMEType.getEncodingFormat(__fileExtension);
      __mimeType           = MIMEType.getMIMEType(__fileExtension)      ;
      __disposition        = MIMEType.getDisposition(__fileExtension)   ;
   }
/**
 * Last Error Getter
 */
   public String getLastError () {
      return __lastError;
   }
/**
 * Converts file to a printable MIME string
 */
   public String toString () {
      StringBuffer buffer = new StringBuffer ();

      // Besides checking the file, this call sets __attachmentSize and, on failure, __lastError,
      // so it must precede reading the content.
      if (!isExistingAttachment()) {
          buffer.append ("Content-Type: text/plain; name=\"attachment_error_report.txt\"");
          buffer.append (CRLF);
          buffer.append ("Content-Transfer-Encoding: 7bits");
          buffer.append (CRLF);
          buffer.append ("Content-Disposition: inline; filename=\"attachment_error_report.txt\"");
          buffer.append (CRLF);
          buffer.append (CRLF);
          buffer.append ("Error : missing attachment : "+__lastError);
          buffer.append (CRLF);
      }
      else {
         String content = getAttachmentContent();
         // An empty result counts as failure, so an existing but empty 7bit file also yields the
         // error part, with the generic text because no reason was recorded.
         if (content.equals ("")) {
             buffer.append ("Content-Type: text/plain; name=\"attachment_error_report.txt\"");
             buffer.append (CRLF);
             buffer.append ("Content-Transfer-Encoding: 7bits");
             buffer.append (CRLF);
             buffer.append ("Content-Disposition: inline; filename=\"attachment_error_report.txt\"");
             buffer.append (CRLF);
             buffer.append (CRLF);
             buffer.append ("Error : missing attachment : ");
             if (__lastError.equals ("")) {
                 buffer.append ("An error occured !");
                 buffer.append (CRLF);
             }
             else {
                 buffer.append (__lastError);
                 buffer.append (CRLF);
             }
         }
         else {
             buffer.append ("Content-Type: "+__mimeType+"; name=\""+__shortFilename+"\"");
             buffer.append (CRLF);
             buffer.append ("Content-Transfer-Encoding: "+__encodingFormat);
             buffer.append (CRLF);
             buffer.append ("Content-Disposition: "+__disposition+"; filename=\""+__shortFilename+"\"");
             buffer.append (CRLF);
             buffer.append (CRLF);
             buffer.append (content);
             buffer.append (CRLF);
         }
      }
      return buffer.toString();
   }
/**
 * Determine if attachment exists
 */
   public boolean isExistingAttachment () {
      boolean exists = false;
      try {
          File attachment = new File (__attachmentFilename);
          // A directory counts as missing, just like an absent path.
          if (attachment.exists() && !attachment.isDirectory()) {
              exists = true;
              __attachmentSize = attachment.length();
          }
          else {
              exists = false;
          }
      }
      catch (Exception e) {
        exists = false;
      }
      if (!exists) {
          __lastError = "File '"+__attachmentFilename+"' not found !";
      }
      return exists;
   }
/**
 * Determine short filename from full attachment name
 */
   private String getShortFilename () {
       try {
           return new File (__attachmentFilename).getName();
       }
       catch (Exception e) {
         __lastError = "Cannot get extension from file '"+__attachmentFilename+"' name.";
         return "";
       }
   }
/**
 * Determine file extension from attachment
 */
   private String getFileExtention () {
       // Only the last dot counts, and the dot is kept: "report.final.PDF" gives ".PDF", which
       // MIMEType matches case-insensitively to the ".pdf" row. A name without a dot gives "".
       int extPos = __shortFilename.lastIndexOf ('.');
       if (extPos > -1) {
           return __shortFilename.substring (extPos);
       }
       return "";
   }
/**
 * Produces object content to insert in mail
 */
   private String getAttachmentContent () {
       // MIMEType's table yields only "base64" or "7bit", so the unsupported branch is reached
       // only if that table gains another encoding.
       if (__encodingFormat.equals ("base64")) {
           return getBase64AttachmentContent ();
       }
       else if (__encodingFormat.equals ("7bit")) {
           return get7BitsAttachmentContent ();
       }
       else {
           __lastError = "Cannot encode file '"+__attachmentFilename+"'. Unsupported encoding format : '"+__encodingFormat+"'.";
           return "";
       }
   }
/**
 * Converts file to 7bits format
 */
   private String get7BitsAttachmentContent () {
       try (BufferedReader fileReader = new BufferedReader (new FileReader (__attachmentFilename))) {
           StringBuffer   fileContent = new StringBuffer();
           String line = "";
           // readLine drops each terminator (LF, CR or CRLF) and CRLF is appended in its place, so
           // every line, including a last one without a newline, ends in CRLF.
           while ( (line = fileReader.readLine()) != null) {
               fileContent.append (line);
               fileContent.append (CRLF);
           }
           return fileContent.toString();
       }
       catch (OutOfMemoryError e) {
           __lastError = "Attachment too big ! ("+__attachmentSize+" octets). File '"+__attachmentFilename+"' cannot be inserted in mail.";
           return "";
       }
       catch (Exception e) {
           __lastError = "Error occured while reading file '"+__attachmentFilename+"' content.";
           return "";
       }
   }
/**
 * Converts file to BASE64 format
 */
   private String getBase64AttachmentContent () {
       try {
           String ret = Base64.encodeFile (__attachmentFilename);
           // A null from the encoder is treated like a read failure: empty content plus a recorded
           // reason, which makes toString emit the error part.
           if (ret == null) {
               ret = "";
               __lastError = "Error occured while encoding to Base64 file '"+__attachmentFilename+"'";
           }
           return ret;
       }
       catch (OutOfMemoryError e) {
           __lastError = "Attachment too big ! ("+__attachmentSize+" octets). File '"+__attachmentFilename+"' cannot be inserted in mail.";
           return "";
       }
       catch (Exception e) {
           __lastError = "Error occured while reading file '"+__attachmentFilename+"' content.";
           return "";
       }
   }
}

/* Stand-in for the SMTP kit's reply codes (not served): hands on to commons-net's SMTPReply. */
package com.oroinc.net.smtp;

public final class SMTPReply {

	public static boolean isPositiveCompletion(int reply) {
		return org.apache.commons.net.smtp.SMTPReply.isPositiveCompletion(reply);
	}
}

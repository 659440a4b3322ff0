/*
 * Stand-in for the SMTP client of the SMTP kit that 001_com's mail classes come from (not served):
 * hands on to its successor, commons-net. login() is HELO; login(user, password) is EHLO and AUTH PLAIN.
 */
package com.oroinc.net.smtp;

import java.io.IOException;

import org.apache.commons.net.smtp.AuthenticatingSMTPClient;

public class SMTPClient extends AuthenticatingSMTPClient {

	public boolean login(String user, String password) throws IOException {
		try {
			return elogin() && auth(AUTH_METHOD.PLAIN, user, password);
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}

/*
 * Stand-in for the device's native system layer (JNI: NTP clock, flash file system, GSM modem, SMTP
 * counters), which only the device has. The clock and the directories are done in Java; the modem and
 * SMS calls are written to the log and send nothing; the SMTP counters are logged.
 */
package com.zentevo.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;

public class Jni {

	private static final Category logger = Category.getInstance(Jni.class.getName());

	private static final Jni instance = new Jni();

	public static Jni getInstance() {
		return instance;
	}

	private int field(int field) {
		return Calendar.getInstance().get(field);
	}

	public int ntpGetSeconds() {
		return field(Calendar.SECOND);
	}

	public int ntpGetMinutes() {
		return field(Calendar.MINUTE);
	}

	public int ntpGetHours() {
		return field(Calendar.HOUR_OF_DAY);
	}

	public int ntpGetDay() {
		return field(Calendar.DAY_OF_MONTH);
	}

	/** @return the month, 0 for January */
	public int ntpGetMonth() {
		return field(Calendar.MONTH);
	}

	public int ntpGetYear() {
		return field(Calendar.YEAR);
	}

	public long ntpGetTimestamp() {
		return System.currentTimeMillis();
	}

	public String ntpGetDateTime() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}

	public void createDir(File dir) {
		dir.mkdirs();
	}

	/** Removes a file, or a folder with all it holds. */
	public void removeFileDir(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				removeFileDir(children[i]);
		file.delete();
	}

	public void smsOpenMessageConnection() {
		logger.info("SMS: open message connection");
	}

	/** Logs the SMS; no modem here, so nothing is sent. */
	public boolean smsSendMessages(String[] recipients, String text) {
		logger.info("SMS to " + Arrays.asList(recipients) + ": " + text);
		return false;
	}

	public void smsCloseMessageConnection() {
		logger.info("SMS: close message connection");
	}

	public void openModemConnection(String server) {
		logger.info("modem: open connection for " + server);
	}

	public void semiCloseModemConnection(String server) {
		logger.info("modem: release connection for " + server);
	}

	public void smtpSetStatus(int status) {
		logger.debug("SMTP status " + status);
	}

	public void smtpSetServerName(String server) {
		logger.debug("SMTP server " + server);
	}

	public void smtpIncMailCount() {
		logger.debug("SMTP mail sent");
	}

	public void smtpIncConnectionError() {
		logger.debug("SMTP connection error");
	}

	public void smtpIncMailErrorCount() {
		logger.debug("SMTP mail error");
	}
}

package com.zentevo.services.datalogging;

import static org.junit.jupiter.api.Assertions.*;

import com.schneiderautomation.util.control.SimulatedPlc;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.server.ServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataloggingTest {

	@TempDir
	File dir;
	/**
	 * dir/media/dl, the configured base path joined with the relative path, where backup files are
	 * expected.
	 */
	File media;
	/**
	 * Home directory of the FTP user, where uploaded files land.
	 */
	File ftpHome;
	/**
	 * Kept so that a test can rewrite the configuration and restart the services from it.
	 */
	File conf;
	FtpServer ftp;

	static String value(String key, String v) {
		return "<value key=\"" + key + "\">" + v + "</value>";
	}

	@BeforeEach
	void start() throws Exception {
		media = new File(dir, "media/dl/");
		ftpHome = new File(dir, "ftp");
		ftpHome.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 21 is the standard FTP port, which matches the TABLE_FTP_URL values that give a
		// host and no port.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("logger");
		user.setPassword("secret");
		user.setHomeDirectory(ftpHome.getPath());
		// Without write permission the uploads could not be stored.
		user.setAuthorities(java.util.List.of(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();

		// Static field set before the services start, so the tables use dir/flash as their root.
		Table.ROOT_PATH = dir.getPath() + "/flash/";
		File preset = new File(dir, "plc.properties");
		// Every trigger starts at 0 and both status controls at -1, so a status that later reads 0
		// was written by the service.
		Files.writeString(preset.toPath(), "a=1\nb=2\ntrig=0\nbackup=0\nupload=0\npurge=0\nstatus1=-1\nstatus2=-1\n");
		String controls = "";
		for (String c : new String[] { "A", "B", "Trig", "Backup", "Upload", "Purge", "Status1", "Status2" })
			controls += "<group key=\"" + c + "\"/>";
		conf = new File(dir, "server.xml");
		// Backup fires on Backup with trigger type 0 and purge on Purge with type 1. T0 has no
		// variable list. T1 is periodic, timestamped and uploaded on Upload. T2 is triggered by
		// Trig. T3 uploads on Upload with a wrong password and has no status control.
		Files.writeString(conf.toPath(), "<configuration><group key=\"SERVICES\">"
				+ "<group key=\"PLC1\">" + value("TYPE", "plc") + value("CLASS", "com.zentevo.services.plc.Plc")
				+ "<group key=\"Device\">" + value("PROTOCOL", "UMAS") + value("ADDRESS", "localhost") + value("PRESET", preset.getPath()) + "</group>"
				+ "<group key=\"CONTROLS\">" + controls + "</group></group>"
				+ "<group key=\"DL1\">" + value("TYPE", "datalogging") + value("CLASS", "com.zentevo.services.datalogging.Datalogging")
				+ value("ACTION_SERVICE_MEDIA_TARGET_BASE_PATH", dir.getPath() + "/media/") + value("ACTION_SERVICE_MEDIA_TARGET_RELATIVE_PATH", "dl/")
				+ value("ACTION_SERVICE_MEDIA_LOG_MAXIMUM_SIZE", "100000")
				+ value("ACTION_BACKUP_CRITERION", "triggered") + value("ACTION_BACKUP_TRIGGER", "plc.PLC1.Backup") + value("ACTION_BACKUP_TRIGGER_TYPE", "0")
				+ value("ACTION_IS_PURGE", "true") + value("ACTION_PURGE_TRIGGER", "plc.PLC1.Purge") + value("ACTION_PURGE_TRIGGER_TYPE", "1")
				+ "<group key=\"ACTIONS\">"
				+ "<group key=\"T0\">" + value("TABLE_MAX_RECORDS", "3") + value("TABLE_FTP_LOGIN", "") + "</group>" // no variable list
				+ "<group key=\"T1\">" + value("TABLE_IS_PERIODIC", "true") + value("TABLE_TIMER_INTERVAL", "1") + value("TABLE_TIMER_UNIT", "0")
				+ value("TABLE_MAX_RECORDS", "3") + value("TABLE_STATUS_VARIABLE", "plc.PLC1.Status1") + value("TABLE_TIMESTAMP", "true")
				+ value("TABLE_IS_FTP_TRIGGERED", "true") + value("TABLE_FTP_TRIGGER", "plc.PLC1.Upload") + value("TABLE_FTP_TRIGGER_TYPE", "0")
				+ value("TABLE_FTP_URL", "localhost") + value("TABLE_FTP_LOGIN", "logger") + value("TABLE_FTP_PASSWORD", "secret")
				+ "<group key=\"TABLE_VARIABLE_LIST\"><value key=\"plc.PLC1.A\"/><value key=\"plc.PLC1.B\"/></group></group>"
				+ "<group key=\"T2\">" + value("TABLE_IS_TRIGGERED", "true") + value("TABLE_TRIGGER", "plc.PLC1.Trig") + value("TABLE_TRIGGER_TYPE", "1")
				+ value("TABLE_MAX_RECORDS", "10") + value("TABLE_STATUS_VARIABLE", "plc.PLC1.Status2") + value("TABLE_FTP_LOGIN", "")
				+ "<group key=\"TABLE_VARIABLE_LIST\"><value key=\"plc.PLC1.A\"/></group></group>"
				// no status variable: its upload error still reaches the service
				+ "<group key=\"T3\">" + value("TABLE_IS_FTP_TRIGGERED", "true") + value("TABLE_FTP_TRIGGER", "plc.PLC1.Upload") + value("TABLE_FTP_TRIGGER_TYPE", "0")
				+ value("TABLE_MAX_RECORDS", "3") + value("TABLE_FTP_URL", "localhost") + value("TABLE_FTP_LOGIN", "logger") + value("TABLE_FTP_PASSWORD", "wrong")
				+ "<group key=\"TABLE_VARIABLE_LIST\"><value key=\"plc.PLC1.A\"/></group></group>"
				+ "</group></group></group></configuration>");
		ServerProcess.getServerProcess().startServices(Configurator.load(conf));
	}

	@AfterEach
	void stop() {
		ServerProcess.getServerProcess().stopServices();
		ftp.stop();
	}

	/**
	 * Polls every 100 ms for up to 8 seconds, then asserts once more so that a timeout fails the
	 * test.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Gives "" for a missing or unreadable file, so comparisons and splits also work before a
	 * backup exists.
	 */
	static String read(File f) {
		try {
			return f.exists() ? Files.readString(f.toPath()) : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Raises Backup and waits until both T1.csv and T2.csv exist in the media directory, then
	 * waits 300 ms more before returning T1.csv.
	 */
	File backup() throws Exception {
		SimulatedPlc.set("backup", "1");
		File t1 = new File(media, "T1.csv");
		await(() -> t1.exists() && new File(media, "T2.csv").exists());
		Thread.sleep(300);
		return t1;
	}

	@Test
	void periodicAndTriggeredRowsAreBackedUpToCsv() throws Exception {
		// Lets T1 log periodically for over two seconds before the trigger pulse.
		Thread.sleep(2200);
		// One pulse on Trig: the rise gives T2 a row with A at 1, and the fall gives none.
		SimulatedPlc.set("trig", "1");
		Thread.sleep(300);
		SimulatedPlc.set("trig", "0");
		Thread.sleep(300);
		// A is set to 5, so T1 rows taken from here on hold 5, which is why the row pattern
		// accepts 1 or 5.
		SimulatedPlc.set("a", "5");
		Thread.sleep(300);
		File t1 = backup();

		String[] rows = read(t1).trim().split("\n");
		// Each T1 row is a two-digit day and month, a four-digit year and the time, followed by
		// name;value; pairs for A and B.
		assertEquals(3, rows.length, "the ring keeps TABLE_MAX_RECORDS rows");
		for (String row : rows)
			assertTrue(row.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d;plc.PLC1.A;[15];plc.PLC1.B;2;"), row);
		// a rising trigger takes one row; its fall takes none (TRIGGER_TYPE 1)
		assertEquals("plc.PLC1.A;1;", read(new File(media, "T2.csv")).trim());
		// Both status controls went from -1 to 0.
		assertEquals("0", SimulatedPlc.get("status1"));
		assertEquals("0", SimulatedPlc.get("status2"));
	}

	@Test
	void backupsAreUploadedByFtpAndPurged() throws Exception {
		// Waits past T1's first periodic rows, so the backup has content.
		Thread.sleep(1200);
		File t1 = backup();
		// Upload triggers T1 and T3: T1 arrives with the same content as the local backup, while
		// T3's login fails and leaves the service in COMERROR.
		SimulatedPlc.set("upload", "1");
		await(() -> new File(ftpHome, "T1.csv").exists());
		assertEquals(read(t1), read(new File(ftpHome, "T1.csv")));
		await(() -> service().getError() == ErrorListener.COMERROR);

		SimulatedPlc.set("purge", "1");
		// Purge empties the media directory.
		await(() -> media.list().length == 0);
	}

	/**
	 * Finds the running service by its name datalogging.DL1.
	 */
	Datalogging service() {
		return (Datalogging) com.zentevo.framework.TFProcess.getProcess().getFinder().getObject("datalogging.DL1");
	}

	@Test
	void aTriggerThePlcLacksSetsTheErrorAndABasePathAloneIsNotUsed() throws Exception {
		String xml = Files.readString(conf.toPath());
		// Each pass restarts with one trigger replaced by a control the PLC lacks, and the service
		// must then report NAME_SPACE_ERROR.
		for (String trigger : new String[] { "plc.PLC1.Backup", "plc.PLC1.Purge" }) {
			ServerProcess.getServerProcess().stopServices();
			Files.writeString(conf.toPath(), xml.replace(trigger, "plc.PLC1.Missing"));
			ServerProcess.getServerProcess().startServices(Configurator.load(conf));
			assertEquals(ErrorListener.NAME_SPACE_ERROR, service().getError(), trigger);
		}
		// a base path without relative path leaves the media path as it is
		ServerProcess.getServerProcess().stopServices();
		// Set to a known value before the restart; the check below shows that a base path without
		// a relative path leaves it unchanged.
		Table.MEDIA_PATH = "/media/";
		Files.writeString(conf.toPath(), xml.replace(value("ACTION_SERVICE_MEDIA_TARGET_RELATIVE_PATH", "dl/"), ""));
		ServerProcess.getServerProcess().startServices(Configurator.load(conf));
		assertEquals("/media/", Table.MEDIA_PATH);
	}
}

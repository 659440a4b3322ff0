/*
 * End-to-end tests of the database logging service. Each test starts an H2 TCP server in a fresh
 * temporary directory and writes a configuration that pairs a simulated PLC with a database
 * service aimed at that server. It then starts the services and polls a table until the expected
 * rows appear. startServer builds the XML from the value and column helpers, and rows and
 * awaitRows read a table back over their own JDBC connection as "second column,third column"
 * strings. PLC values are changed through SimulatedPlc while the services run.
 */
package com.zentevo.services.database;

import static org.junit.jupiter.api.Assertions.*;

import com.schneiderautomation.util.control.SimulatedPlc;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.server.ServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DatabaseTest {

	/**
	 * JUnit gives each test a new directory holding the H2 files, the PLC preset and server.xml,
	 * so no table carries over from one test to the next.
	 */
	@TempDir
	File dir;
	/**
	 * Listens on a free port because of -tcpPort 0; getPort reads the chosen port back, both for
	 * the service configuration and for the test's own connections.
	 */
	Server h2;

	/**
	 * Builds one configuration entry, e.g. value("INTERVAL", "1") gives <value
	 * key="INTERVAL">1</value>; the text is inserted as is, without XML escaping.
	 */
	static String value(String key, String v) {
		return "<value key=\"" + key + "\">" + v + "</value>";
	}

	/**
	 * One column definition for an action's COLUMNS group, keyed by its index: the column name,
	 * its java.sql.Types code written as a number, and the control whose value fills it.
	 */
	static String column(int i, String name, int type, String variable) {
		return "<group key=\"" + i + "\">" + value("NAME", name) + value("TYPE", "" + type) + value("VARIABLE", variable) + "</group>";
	}

	@BeforeEach
	void startH2() throws Exception {
		// -ifNotExists lets the service's first connection create the hmi database under dir,
		// where none exists beforehand.
		h2 = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", dir.getPath()).start();
	}

	@AfterEach
	void stop() {
		// The services are stopped first, so they stop writing before the database they write to
		// is shut down.
		ServerProcess.getServerProcess().stopServices();
		h2.stop();
	}

	/**
	 * Writes a PLC preset and a configuration with one PLC service PLC1, which has five controls,
	 * and one database service DB1 whose ACTIONS group is the given text. It then starts every
	 * service from that file; type becomes DATABASE_JDBC_DRIVER_TYPE.
	 */
	void startServer(String type, String actions) throws Exception {
		File preset = new File(dir, "plc.properties");
		// Initial values are speed 10, temp 20, trig 0, status -1 and sqlerror 0, which is why the
		// first expected row is "10,20".
		Files.writeString(preset.toPath(), "speed=10\ntemp=20\ntrig=0\nstatus=-1\nsqlerror=0\n");
		String controls = "";
		// Each control is an empty group; actions refer to it as plc.PLC1.<name>.
		for (String c : new String[] { "Speed", "Temp", "Trig", "Status", "SqlError" })
			controls += "<group key=\"" + c + "\"/>";
		File conf = new File(dir, "server.xml");
		Files.writeString(conf.toPath(), "<configuration><group key=\"SERVICES\">"
				+ "<group key=\"PLC1\">" + value("TYPE", "plc") + value("CLASS", "com.zentevo.services.plc.Plc")
				+ "<group key=\"Device\">" + value("PROTOCOL", "UMAS") + value("ADDRESS", "localhost") + value("PRESET", preset.getPath()) + "</group>"
				+ "<group key=\"CONTROLS\">" + controls + "</group></group>"
				+ "<group key=\"DB1\">" + value("TYPE", "database") + value("CLASS", "com.zentevo.services.database.Database")
				+ value("DATABASE_JDBC_DRIVER_TYPE", type) + value("ADDRESS_OF_THE_DATABASE", "localhost")
				+ value("PORT_OF_THE_DATABASE", "" + h2.getPort()) + value("NAME_OF_THE_DATABASE", "hmi")
				+ value("USER", "hmi") + value("PASSWORD", "pw") + value("SourceDataStamping", "false")
				+ "<group key=\"ACTIONS\">" + actions + "</group></group></group></configuration>");
		ServerProcess.getServerProcess().startServices(Configurator.load(conf));
	}

	/**
	 * Reads every row of the table ordered by fchmitimestamp, rendering column 2 as an int and
	 * column 3 as a string, so a row (time, 10, '20') becomes "10,20". Any failure, such as a
	 * table not yet created, returns the rows read so far instead of throwing, which lets
	 * awaitRows keep polling.
	 */
	List<String> rows(String table) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + h2.getPort() + "/./hmi", "hmi", "pw");
				ResultSet rs = c.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY fchmitimestamp")) {
			while (rs.next())
				rows.add(rs.getInt(2) + "," + rs.getString(3));
		} catch (Exception e) {
			// table not there yet
		}
		return rows;
	}

	List<String> awaitRows(String table, java.util.function.Predicate<List<String>> condition) throws Exception {
		// Polls every 200 ms for at most 15 seconds, then asserts the condition once more with the
		// last rows as the failure message.
		long end = System.currentTimeMillis() + 15000;
		List<String> rows = rows(table);
		while (!condition.test(rows) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			rows = rows(table);
		}
		assertTrue(condition.test(rows), rows.toString());
		return rows;
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQLSERVER", "ORACLE" })
	void periodicActionWritesRowsIntoItsTable(String type) throws Exception {
		// SPEEDS is periodic, keeps at most 3 records and reports its state in the Status control;
		// SPARE uses the same speed column but is neither periodic nor triggered.
		startServer(type, "<group key=\"SPEEDS\">" + value("IS_PERIODIC", "true") + value("INTERVAL", "1") + value("UNIT", "300")
				+ value("MAXIMUM_NUMBER_OF_RECORDS", "3") + value("TABLE_STATUS", "plc.PLC1.Status")
				+ "<group key=\"COLUMNS\">" + column(0, "speed", java.sql.Types.INTEGER, "plc.PLC1.Speed")
				+ column(1, "temp", java.sql.Types.VARCHAR, "plc.PLC1.Temp") + "</group></group>"
				// neither periodic nor triggered: skipped, and SPEEDS keeps its own table
				+ "<group key=\"SPARE\">" + value("IS_PERIODIC", "false") + value("INTERVAL", "5")
				+ "<group key=\"COLUMNS\">" + column(0, "speed", java.sql.Types.INTEGER, "plc.PLC1.Speed") + "</group></group>");
		// Three rows must exist, at least one of them the initial 10,20.
		awaitRows("SPEEDS", rows -> rows.size() == 3 && rows.contains("10,20"));
		// Once speed is 11, the next wait needs the three kept rows to hold no 10,20 and to end
		// with 11,20.
		SimulatedPlc.set("speed", "11");
		// past MAXIMUM_NUMBER_OF_RECORDS the oldest rows are overwritten
		awaitRows("SPEEDS", rows -> rows.size() == 3 && rows.get(2).equals("11,20") && !rows.contains("10,20"));
		// the status is 1 while a write runs and 2 once it is done
		long end = System.currentTimeMillis() + 5000;
		// Polls up to 5 seconds until the status control reads 2.
		while (!"2".equals(SimulatedPlc.get("status")) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals("2", SimulatedPlc.get("status"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQLSERVER", "ORACLE" })
	void triggeredActionWritesARowOnItsTrigger(String type) throws Exception {
		// ONTRIG is not periodic and writes only on changes of the Trig control, into a table of
		// up to 100 rows.
		startServer(type, "<group key=\"ONTRIG\">" + value("IS_PERIODIC", "false") + value("TRIGGER", "plc.PLC1.Trig") + value("TRIGGER_TYPE", "1")
				+ value("MAXIMUM_NUMBER_OF_RECORDS", "100") + value("TABLE_STATUS", "plc.PLC1.Status")
				+ "<group key=\"COLUMNS\">" + column(0, "speed", java.sql.Types.INTEGER, "plc.PLC1.Speed")
				+ column(1, "temp", java.sql.Types.VARCHAR, "plc.PLC1.Temp") + "</group></group>");
		// Waits one second after start, so the rise from 0 to 1 happens while the service is
		// running.
		Thread.sleep(1000);
		// Speed is set before the trigger, so the row taken on the rise holds 12.
		SimulatedPlc.set("speed", "12");
		SimulatedPlc.set("trig", "1");
		awaitRows("ONTRIG", rows -> rows.size() == 1);
		SimulatedPlc.set("trig", "0");
		// The fall to 0 and the 2.5 seconds after it must add no row; the next rise then adds the
		// second 12,20.
		Thread.sleep(2500);
		SimulatedPlc.set("trig", "1");
		// a rise takes a row, a fall none (TRIGGER_TYPE 1)
		assertEquals(List.of("12,20", "12,20"), awaitRows("ONTRIG", rows -> rows.size() >= 2));
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQLSERVER" })
	void periodicUserRequestRunsBesideTheTables(String type) throws Exception {
		// EVENTS is created by the test, not by the service, with a defaulted timestamp so that
		// rows() can order it.
		try (Connection c = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + h2.getPort() + "/./hmi", "hmi", "pw")) {
			c.createStatement().execute("CREATE TABLE EVENTS (fchmitimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, n INT, t VARCHAR(5))");
		}
		// CLEANUP has no COLUMNS and runs a fixed user INSERT each period; its state goes to
		// SqlError, apart from the Status control used by SPEEDS.
		startServer(type, "<group key=\"CLEANUP\">" + value("IS_PERIODIC", "true") + value("INTERVAL", "1") + value("UNIT", "300")
				+ value("IS_THE_USER_REQUEST_USED", "true") + value("USER_REQUEST", "INSERT INTO EVENTS (n, t) VALUES (7, 'x')")
				+ value("TABLE_STATUS", "plc.PLC1.SqlError") + "</group>"
				+ "<group key=\"SPEEDS\">" + value("IS_PERIODIC", "true") + value("INTERVAL", "1") + value("UNIT", "300")
				+ value("MAXIMUM_NUMBER_OF_RECORDS", "100") + value("TABLE_STATUS", "plc.PLC1.Status")
				+ "<group key=\"COLUMNS\">" + column(0, "speed", java.sql.Types.INTEGER, "plc.PLC1.Speed")
				+ column(1, "temp", java.sql.Types.VARCHAR, "plc.PLC1.Temp") + "</group></group>");
		// At least two periodic runs of the user request must show as rows 7,x, while SPEEDS keeps
		// logging beside them.
		awaitRows("EVENTS", rows -> rows.size() >= 2 && rows.get(0).equals("7,x"));
		awaitRows("SPEEDS", rows -> rows.size() >= 2);
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQLSERVER" })
	void aTableDeletedOnRestartIsKeptAsOld(String type) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + h2.getPort() + "/./hmi", "hmi", "pw")) {
			// A SPEEDS table with the single row 1,old exists before the service starts.
			c.createStatement().execute("CREATE TABLE SPEEDS (fchmitimestamp DATETIME, speed INTEGER, temp VARCHAR(255))");
			c.createStatement().execute("INSERT INTO SPEEDS VALUES (CURRENT_TIMESTAMP, 1, 'old')");
		}
		// IS_THE_TABLE_DELETED_ON_RESTART is true here, so the service starts SPEEDS anew.
		startServer(type, "<group key=\"SPEEDS\">" + value("IS_PERIODIC", "true") + value("INTERVAL", "1") + value("UNIT", "300")
				+ value("MAXIMUM_NUMBER_OF_RECORDS", "100") + value("TABLE_STATUS", "plc.PLC1.Status") + value("IS_THE_TABLE_DELETED_ON_RESTART", "true")
				+ "<group key=\"COLUMNS\">" + column(0, "speed", java.sql.Types.INTEGER, "plc.PLC1.Speed")
				+ column(1, "temp", java.sql.Types.VARCHAR, "plc.PLC1.Temp") + "</group></group>");
		awaitRows("SPEEDS", rows -> rows.size() >= 1 && !rows.contains("1,old"));
		// The earlier content survives as SPEEDS_old, exactly the one old row.
		assertEquals(List.of("1,old"), rows("SPEEDS_old"));
	}
}

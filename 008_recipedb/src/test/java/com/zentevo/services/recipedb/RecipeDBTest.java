/*
 * Each test starts an H2 TCP server in a temporary folder with a two-row RECIPES table. It then
 * writes server.xml, which declares a simulated PLC service PLC1 with preset values and a recipedb
 * service RDB1 pointed at that server with the given driver type and actions, and starts both
 * services. The test then polls SimulatedPlc values, table rows or the service's error until they
 * match. After each test the services are stopped before H2, so the services do not keep using the
 * database when the server goes away.
 */
package com.zentevo.services.recipedb;

import static org.junit.jupiter.api.Assertions.*;

import com.schneiderautomation.util.control.SimulatedPlc;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.server.ServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class RecipeDBTest {

	@TempDir
	File dir;
	Server h2;

	static String value(String key, String v) {
		return "<value key=\"" + key + "\">" + v + "</value>";
	}

	/**
	 * A column group pairs a database column name with the PLC variable it is read into or written
	 * from.
	 */
	static String column(String key, String name, String variable) {
		return "<group key=\"" + key + "\">" + value("NAME", name) + value("VARIABLE", variable) + "</group>";
	}

	@BeforeEach
	void startH2() throws Exception {
		// Port 0 lets H2 pick a free port, which getPort reads back later; -ifNotExists lets the
		// first connection create the recipes database inside the temporary folder.
		h2 = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", dir.getPath()).start();
		sql("CREATE TABLE RECIPES (id INT, speed INT, temp VARCHAR(20))",
				"INSERT INTO RECIPES VALUES (1, 100, 'cold')", "INSERT INTO RECIPES VALUES (2, 200, 'hot')");
	}

	@AfterEach
	void stop() {
		ServerProcess.getServerProcess().stopServices();
		h2.stop();
	}

	Connection connect() throws Exception {
		// The same user and password are written into RDB1's configuration, so the service and the
		// test reach the same database.
		return DriverManager.getConnection("jdbc:h2:tcp://localhost:" + h2.getPort() + "/./recipes", "hmi", "pw");
	}

	void sql(String... statements) throws Exception {
		try (Connection c = connect()) {
			for (String s : statements)
				c.createStatement().execute(s);
		}
	}

	/**
	 * Returns "speed,temp" of the row with that id; at the start, row(1) gives "100,cold".
	 */
	String row(int id) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement("SELECT speed, temp FROM RECIPES WHERE id=?")) {
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) + "," + rs.getString(2);
		}
	}

	void startServer(String type, String actions) throws Exception {
		File preset = new File(dir, "plc.properties");
		// The service must write status as 0, so the preset gives status -1 and a 0 can only come
		// from the service.
		Files.writeString(preset.toPath(), "speed=0\ntemp=none\nrecipe=1\nsave=0\nstatus=-1\n");
		String controls = "";
		// Each control is declared as an empty group named after its variable, for example Speed
		// for plc.PLC1.Speed.
		for (String c : new String[] { "Speed", "Temp", "Recipe", "Save", "Status" })
			controls += "<group key=\"" + c + "\"/>";
		File conf = new File(dir, "server.xml");
		Files.writeString(conf.toPath(), "<configuration><group key=\"SERVICES\">"
				+ "<group key=\"PLC1\">" + value("TYPE", "plc") + value("CLASS", "com.zentevo.services.plc.Plc")
				+ "<group key=\"Device\">" + value("PROTOCOL", "UMAS") + value("ADDRESS", "localhost") + value("PRESET", preset.getPath()) + "</group>"
				+ "<group key=\"CONTROLS\">" + controls + "</group></group>"
				+ "<group key=\"RDB1\">" + value("TYPE", "recipedb") + value("CLASS", "com.zentevo.services.recipedb.RecipeDB")
				+ value("DATABASE_JDBC_DRIVER_TYPE", type) + value("ADDRESS_OF_THE_DATABASE", "localhost")
				+ value("PORT_OF_THE_DATABASE", "" + h2.getPort()) + value("NAME_OF_THE_DATABASE", "recipes")
				+ value("USER", "hmi") + value("PASSWORD", "pw") + value("TIMEOUT", "5000")
				+ "<group key=\"ACTIONS\">" + actions + "</group></group></group></configuration>");
		ServerProcess.getServerProcess().startServices(Configurator.load(conf));
	}

	/**
	 * Polls every 100 ms for up to 10 seconds, then asserts, so a timeout fails the test.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQLSERVER", "ORACLE" })
	void periodicReadByIndexFollowsTheIndexVariable(String type) throws Exception {
		// The id column is matched against plc.PLC1.Recipe: recipe 1 from the preset gives speed
		// 100 and temp cold, and recipe 2 gives 200 and hot.
		startServer(type, "<group key=\"RECIPES\">" + value("IS_DB2PLC", "true") + value("IS_PERIODIC", "true")
				+ value("INTERVAL", "300") + value("UNIT", "1") + value("ACTION_STATUS", "plc.PLC1.Status")
				+ value("INDEX_COLUMN_NAME", "id") + value("INDEX_VARIABLE", "plc.PLC1.Recipe")
				+ "<group key=\"COLUMNS\">" + column("c1", "speed", "plc.PLC1.Speed") + column("c2", "temp", "plc.PLC1.Temp") + "</group></group>");
		await(() -> "100".equals(SimulatedPlc.get("speed")) && "cold".equals(SimulatedPlc.get("temp")));
		SimulatedPlc.set("recipe", "2");
		await(() -> "200".equals(SimulatedPlc.get("speed")) && "hot".equals(SimulatedPlc.get("temp")));
		// the status is 1 while a read runs and 0 once it is done
		await(() -> "0".equals(SimulatedPlc.get("status")));
	}

	/**
	 * USER_REQUEST is given Base64-encoded; the braces inside it name the PLC variables of the
	 * request.
	 */
	static String request(String sql) {
		return Base64.getEncoder().encodeToString(sql.getBytes());
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQLSERVER" })
	void triggeredUpdatesAndFreeRequests(String type) throws Exception {
		// Save triggers both updates. RECIPES writes speed into the row picked by recipe, and
		// FREEUPDATE writes temp into row 2. Meanwhile FREEREAD keeps reading row 1's temp into
		// the PLC, so row 2 should end as "150,cold".
		startServer(type, "<group key=\"RECIPES\">" + value("IS_DB2PLC", "false") + value("TRIGGER", "plc.PLC1.Save") + value("TRIGGER_TYPE", "1")
				+ value("INDEX_COLUMN_NAME", "id") + value("INDEX_VARIABLE", "plc.PLC1.Recipe")
				+ "<group key=\"COLUMNS\">" + column("c1", "speed", "plc.PLC1.Speed") + "</group></group>"
				+ "<group key=\"FREEUPDATE\">" + value("IS_DB2PLC", "false") + value("TRIGGER", "plc.PLC1.Save") + value("TRIGGER_TYPE", "1")
				+ value("IS_THE_USER_REQUEST_USED", "true") + value("USER_REQUEST", request("UPDATE RECIPES SET temp={plc.PLC1.Temp} WHERE id=2")) + "</group>"
				+ "<group key=\"FREEREAD\">" + value("IS_DB2PLC", "true") + value("IS_PERIODIC", "true") + value("INTERVAL", "300") + value("UNIT", "1")
				+ value("IS_THE_USER_REQUEST_USED", "true") + value("USER_REQUEST", request("SELECT temp{plc.PLC1.Temp} FROM RECIPES WHERE id=1")) + "</group>");
		// a free read without markers after FROM keeps its FROM and WHERE
		await(() -> "cold".equals(SimulatedPlc.get("temp")));
		Thread.sleep(500);
		SimulatedPlc.set("speed", "150");
		SimulatedPlc.set("recipe", "2");
		// Save is set last, so speed and recipe already hold their new values when the trigger
		// fires.
		SimulatedPlc.set("save", "1");
		await(() -> {
			try {
				return row(2).equals("150,cold");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQLSERVER" })
	void readWithoutIndexTakesTheFirstRowAndAnSqlErrorRestartsTheService(String type) throws Exception {
		// With no index column, the read takes the first row, id 1, so speed becomes 100.
		startServer(type, "<group key=\"RECIPES\">" + value("IS_DB2PLC", "true") + value("IS_PERIODIC", "true")
				+ value("INTERVAL", "300") + value("UNIT", "1") + value("ACTION_STATUS", "plc.PLC1.Status")
				+ "<group key=\"COLUMNS\">" + column("c1", "speed", "plc.PLC1.Speed") + "</group></group>");
		await(() -> "100".equals(SimulatedPlc.get("speed")));
		// Renaming the table makes the read fail, so status must leave 0.
		sql("ALTER TABLE RECIPES RENAME TO GONE");
		await(() -> !"0".equals(SimulatedPlc.get("status")));
		// Speed 111 can only reach the PLC through a read done after the service restarts, and
		// status must come back to 0 with it.
		sql("ALTER TABLE GONE RENAME TO RECIPES", "UPDATE RECIPES SET speed=111 WHERE id=1");
		await(() -> "111".equals(SimulatedPlc.get("speed")) && "0".equals(SimulatedPlc.get("status")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "SQLSERVER" })
	void aVariableThatCannotBeWrittenKeepsTheServiceInError(String type) throws Exception {
		// plc.PLC9.Speed names no configured service, since only PLC1 exists, so the value read
		// can never be written.
		startServer(type, "<group key=\"RECIPES\">" + value("IS_DB2PLC", "true") + value("IS_PERIODIC", "true")
				+ value("INTERVAL", "300") + value("UNIT", "1") + "<group key=\"COLUMNS\">" + column("c1", "speed", "plc.PLC9.Speed") + "</group></group>");
		Thread.sleep(1000);
		// each read resets the error and raises it again (21)
		await(() -> ((RecipeDB) com.zentevo.framework.TFProcess.getProcess().getFinder().getObject("recipedb.RDB1")).getError() == 21);
	}
}

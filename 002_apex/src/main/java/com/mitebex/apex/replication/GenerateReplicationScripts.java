/*
 * Generates two SQL scripts from a live JDBC connection: one truncates a list of tables and one
 * re-creates foreign keys for them. It then prints the tables that those tables reference. main
 * opens the connection and calls processTruncation, which fills two ScriptWriter objects with a
 * header, generated statements and a footer and passes each to purge; main then calls
 * printReferences. Every literal comes from the strings table, and the default table list is
 * REPLICATED_TABLES; the static initializer fills both before any method can run.
 * buildReCreateScriptHeader and printReferences read and flip the static z flags of TableView and
 * AbstractGenerator, so the order in which main calls them decides the flag values afterwards.
 */
package com.mitebex.apex.replication;

import com.mitebex.apex.contextswitch.ConfigFile;
import com.mitebex.apex.contextswitch.DBVendor;
import com.mitebex.apex.contextswitch.MigrateContext;
import com.mitebex.apex.contextswitch.ScriptWriter;
import com.mitebex.apex.contextswitch.generator.AbstractGenerator;
import com.mitebex.apex.replication.generator.truncate.ReplicationTruncationGenerator;
import com.mitebex.apex.replication.generator.truncate.SQLSrvReplicationTruncGenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class generates TRUNCATE statements to 
 * remove data from the publisher side of replication.  The script 
 * output will also output the script to re-create the FKs from the 
 * replication publisher side. 
 */
public class GenerateReplicationScripts extends MigrateContext {

	/**
	 * Default list of replicated tables.  The run-time table list of a {@link ConfigFile},
	 * when present, overrides these defaults.
	 */
	protected final static String[] REPLICATED_TABLES;

	/**
	 * Table of 52 literals (indices 0 to 51) used by position throughout the class for messages,
	 * connection settings, header lines, script names and excluded tables; the static initializer
	 * assigns it from its local buf array.
	 */
	private final static String[] strings;

	/**
	 * Turns an encoded char array into an interned String by XOR-ing each char with a key chosen
	 * by its position modulo 5, cycling 44, 122, 24, 63, 18; for example position 7 gives 7 % 5 =
	 * 2, so key 24. Only toChars supplies its argument, always as a freshly built array.
	 */
	private static String decode(char[] cs) {
		int str_len = cs.length;

		// retValue is the same array as cs, not a copy, so decoding overwrites the caller's array
		// in place; that is harmless only because toChars hands over an array nobody else holds.
		char retValue[] = cs;
		for (int i = 0; i < str_len; i++) {
			char c = cs[i];
			switch (i % 5) {
			case 0: retValue[i] = (char)(c ^ 44); break;
			case 1: retValue[i] = (char)(c ^ 122); break;
			case 2: retValue[i] = (char)(c ^ 24); break;
			case 3: retValue[i] = (char)(c ^ 63); break;
			default: retValue[i] = (char)(c ^ 18); break;
			}
		}
		// Interning makes equal decoded results share one String instance across both tables.
		return new String(retValue).intern(); 

	}

	/**
	 * Main entrance for running generation script
	 * 
	 * @param args (unused; the configuration file path is read from a system property)
	 */
	public static void main(String[] args) {
		// The configuration file path is read from the system property whose name is strings[51];
		// if the property is absent, configFile stays null and processTruncation falls back to its
		// built-in suffix and REPLICATED_TABLES.
		String config = System.getProperty(strings[51]);
		ConfigFile configFile = null;

		if (config != null) configFile = new ConfigFile(config);

		// The ORACLE default is overwritten by SQLSERVER before any use, so the URL, the driver
		// registration and the script name prefix all follow the SQLSERVER branch.
		DBVendor vendor = DBVendor.ORACLE;
		String host = "";
		String dbName = ""; 
		String userName = ""; 
		String password = ""; 
		String dbType = "";
		
		System.out.println(strings[45]);
		vendor = DBVendor.SQLSERVER; 

		// Host and database name come from table entries 42 and 48; user name and password come
		// from entries 49 and 44.
		host = strings[42]; 
			dbName = strings[48];

		userName = strings[49];
		password = strings[44];

		String param = ""; // optional connection parameters - it may be EMPTY..


		Connection connection = null;  // We are only declaring an object reference
		// An empty param is turned into null, so the inherited buildConnectionURL receives null
		// rather than an empty string when there are no extra connection parameters.
		String url = buildConnectionURL(vendor, host, dbName, 
				isEmptyString(param) ? null : param);

		try {
			System.out.println(strings[41] + vendor);
			// The driver for the vendor is registered before DriverManager.getConnection, so
			// DriverManager has a driver that accepts the URL built above.
			registerJDBCDriver(vendor);
			System.out.println(strings[46] + url);
			connection = DriverManager.getConnection(url, userName, password);
			// The script name prefix is two table entries joined: with SQLSERVER it is strings[47]
			// + strings[50]; any other vendor would take strings[43] instead of strings[47].
			processTruncation(vendor, connection, (vendor == DBVendor.SQLSERVER ? 				strings[47] : strings[43]) + strings[50], configFile);
			// printReferences runs only after processTruncation has finished both scripts, and it
			// also runs after buildReCreateScriptHeader may have flipped AbstractGenerator.z,
			// which printReferences then reads.
			printReferences(vendor, connection);
			connection.close();   
		} catch (Exception e) {
			// Any failure while registering the driver, connecting, generating or printing ends
			// the process with status -1, so the closing message at the end of main appears only
			// when every step succeeded.
			e.printStackTrace();
			System.exit(-1);   // Exit with error code -1
		}

		System.out.println(strings[40]);
	}

	/**
	 * Interrogates connected db to identify tables referenced by 
	 * replicated tables
	 * @param vendor
	 * @param connection
	 */
	protected static void printReferences(DBVendor vendor, Connection connection) {
		// shared flag state with TableView and AbstractGenerator
		boolean toggle = TableView.z;

		// Lists the tables reachable through foreign keys from the replicated tables, using the
		// SQL Server generator. toggle keeps the value TableView.z had on entry; after printing,
		// if AbstractGenerator.z is set, TableView.z becomes the opposite of that entry value,
		// whatever it became in between.
		final SQLSrvReplicationTruncGenerator sqls = 
				new SQLSrvReplicationTruncGenerator();
		// The include list is passed empty, so only the exclusion list narrows what
		// printAllReferenced reports.
		final List<String> includedTables = new ArrayList<String>();

		final List<String> excludedTables = new ArrayList<String>();
		// Thirteen table entries are excluded. Eight of them (indices 24, 25, 27, 28, 29, 30, 32
		// and 33) are the same String objects that the static initializer copies into slots of
		// REPLICATED_TABLES.
		excludedTables.add(strings[30]);
		excludedTables.add(strings[29]);
		excludedTables.add(strings[28]);
		excludedTables.add(strings[33]);
		excludedTables.add(strings[32]);
		excludedTables.add(strings[25]);
		excludedTables.add(strings[27]);
		excludedTables.add(strings[23]);
		excludedTables.add(strings[31]);
		excludedTables.add(strings[34]);
		excludedTables.add(strings[24]);
		excludedTables.add(strings[21]);
		excludedTables.add(strings[26]);
		


		// strings[22] is passed as the second argument together with the empty include list, the
		// exclusion list and false; the printing itself is done by
		// SQLSrvReplicationTruncGenerator.
		sqls.printAllReferenced(connection, strings[22], 
				includedTables, excludedTables, false);

		// This runs after printAllReferenced, so any change the generator makes to TableView.z
		// during the call is replaced here when AbstractGenerator.z is set.
		if (AbstractGenerator.z) TableView.z = !toggle;
	}


    /**
     * Generates the script body
     *
     * @param dbVendor
     * @param conn
     * @param pid prefix of the output script names
     * @param config optional configuration overriding the defaults
     */
    protected static void processTruncation(DBVendor dbVendor, Connection conn, String pid, ConfigFile config) {
    	// Fills one ScriptWriter with truncation statements and one with foreign-key re-creation
    	// statements for the same table list and archive suffix. It then hands each writer to
    	// purge under a name that starts with pid. The generator is always the SQL Server one,
    	// declared through the ReplicationTruncationGenerator type; dbVendor is not read in this
    	// method.
    	final ReplicationTruncationGenerator sqls = 
    			new SQLSrvReplicationTruncGenerator();
    	final ScriptWriter truncationWriter = new ScriptWriter();
    	final ScriptWriter reCreateWriter = new ScriptWriter();

    	
    	// The URL and user name for both headers come from the connection's metadata; if either
    	// lookup throws SQLException, neither setHeader call runs and the scripts are produced
    	// without these headers.
    	try {
    		final String cn = conn.getMetaData().getURL();
    		final String userName = conn.getMetaData().getUserName();
    		truncationWriter.setHeader(buildTruncationScriptHeader(cn, userName));
    		reCreateWriter.setHeader(buildReCreateScriptHeader(cn, userName));
    	} catch (SQLException e) {
    		// no action
    	}

    	System.out.println(strings[19]);

    		// strings[18] is the fallback archive suffix; it is used when there is no config, and
    		// also when the config returns a null suffix.
    		String archiveSuffix = strings[18]; // value can be overridden by the ConfigFile


 		       // use the default values if no ConfigFile override is informed
    		    String[] replicatedTables = REPLICATED_TABLES;
    		    
    		
    		// A non-null config can override both the archive suffix and the table list; a null
    		// config leaves both at their defaults.
    		if (config != null) {   
    			archiveSuffix = config.getArchiveSuffix();
    			// A config that gives no archive suffix falls back to the same default as having
    			// no config at all.
    			if (archiveSuffix == null) archiveSuffix = strings[18];
    			
    			// load configuration override table list
    			final String[] replicationTables = config.getRunTimeArray();
    			// A null run-time array keeps REPLICATED_TABLES. A non-null array, even an empty
    			// one, replaces the defaults entirely.
    			if (replicationTables != null) {
    			   replicatedTables = replicationTables;
    			}
    		

    		}

    		// print the replication-publisher truncation - reference constraints
    		truncationWriter.addStatements(strings[13],
    				sqls.generateTruncationStatements(conn, null, replicatedTables, 
    						archiveSuffix));
    		// Each footer is set after the statements are added; both writers get their own call
    		// to buildFooter.
    		truncationWriter.setFooter(buildFooter());

    		// print the replication-publisher REFERENCE RECREATION - those constraints to be ESTABLISHED after the replication refresh
    		reCreateWriter.addStatements(strings[12], 
    				sqls.generateCreateFKStatements(conn, null, replicatedTables, 
    								archiveSuffix));
    		reCreateWriter.setFooter(buildFooter());


    		// The progress message is printed before either writer's purge call runs.
    		System.out.println(strings[17]); 

    		// The truncation writer is named pid + strings[15] and the re-creation writer pid +
    		// strings[16]; each call also takes a second table entry, strings[20] and strings[14].
    		truncationWriter.purge(pid + strings[15], strings[20]);
    		reCreateWriter.purge(pid + strings[16], strings[14]);




    }

	/**
	 * Builds the header lines of the truncation script.
	 * 
	 * @param cn  connection URL
	 * @param user  connected user name
	 * @return  a List&lt;String&gt; object container
	 */
	protected static List<String> buildTruncationScriptHeader(String cn, String user) {
		// The header is built in a fixed order: entry 7 opens and closes it, entry 1 appears
		// twice, and entries 5, 3, 6 and 9 frame the body lines specific to this script.
		final List<String> l = new ArrayList<String>();
		l.add(strings[7]);
		l.add(strings[11]);
		l.add(strings[1]);
		l.add(strings[5]);
		l.add(strings[10]);
		l.add(strings[8]);
		l.add(strings[1]);
		l.add(strings[3]);
		l.add(strings[6]);
		// The connection line is added only when both the URL and the user are known;
		// processTruncation passes both from metadata, so a null from either getter drops the
		// line. With URL U and user N the line reads strings[0] + U + strings[4] + N.
		if (cn != null && user != null) {
			l.add(strings[2]);
			l.add(strings[0] + cn + 
					strings[4] + user + "");
		}
		l.add(strings[9]);
		// The timestamp is the Date.toString() of the moment the header is built, not the moment
		// the script is written.
		l.add(strings[0] +  new Date());
		l.add(strings[7]);
		return l;

	}

	/**
	 * Same layout as the truncation header, but with entries 38, 36, 37, 35 and 39 in place of
	 * that header's own middle lines. If TableView.z was true on entry, AbstractGenerator.z is
	 * inverted before the list is returned; processTruncation calls this once for each run of
	 * main.
	 */
	protected static List<String> buildReCreateScriptHeader(String cn, String user) {
		// shared flag state with TableView and AbstractGenerator
		boolean toggle = TableView.z;
		final List<String> l = new ArrayList<String>();
		l.add(strings[7]);
		l.add(strings[38]);
		l.add(strings[1]);
		l.add(strings[5]);
		l.add(strings[36]);
		l.add(strings[37]);
		l.add(strings[1]);
		l.add(strings[35]);
		l.add(strings[39]);
		l.add(strings[3]);
		l.add(strings[6]);
		if (cn != null && user != null) {
			l.add(strings[2]);
			l.add(strings[0] + cn + 
					strings[4] + user + "");
		}
		l.add(strings[9]);
		l.add(strings[0] +  new Date());
		l.add(strings[7]);
		// toggle was captured at method entry, so the flip depends on TableView.z as it was before
		// the list was built.
		if (toggle) AbstractGenerator.z = !AbstractGenerator.z;
		return l;

	}

	// decodes the string table and the default replicated table list
	static {
		// Every bf reset uses b, and bf is the string each state decodes into the current slot.
		String b = "";
		// buf receives the first 52 decoded entries and later becomes strings. ret_val starts as
		// the same array, is then pointed at a new 200-slot array, and ends as REPLICATED_TABLES.
		String buf[] = new String[52];
		String ret_val[] = buf;
		int index = 0;
		String bf = b;
		// Starting at -1 sends the first pass to the default branch, which fills slot 0 and moves
		// to state 0.
		int state = -1;

		decoding:
		while (true) {
			switch(state) {
			// Each state decodes bf into ret_val[index], then sets the next index and state, so
			// states 0 to 49 fill slots 1 to 50 of buf in order.
			case 0: ret_val[index] = decode(toChars(bf));
			index = 2;
			bf=b;
			state = 1;
			break;
			case 1: ret_val[index] = decode(toChars(bf));
			index = 3;
			bf=b;
			state = 2;
			break;
			case 2: ret_val[index] = decode(toChars(bf));
			index = 4;
			bf=b;
			state = 3;
			break;
			case 3: ret_val[index] = decode(toChars(bf));
			index = 5;
			bf=b;
			state = 4;
			break;
			case 4: ret_val[index] = decode(toChars(bf));
			index = 6;
			bf=b;
			state = 5;
			break;
			case 5: ret_val[index] = decode(toChars(bf));
			index = 7;
			bf=b;
			state = 6;
			break;
			case 6: ret_val[index] = decode(toChars(bf));
			index = 8;
			bf=b;
			state = 7;
			break;
			case 7: ret_val[index] = decode(toChars(bf));
			index = 9;
			bf=b;
			state = 8;
			break;
			case 8: ret_val[index] = decode(toChars(bf));
			index = 10;
			bf=b;
			state = 9;
			break;
			case 9: ret_val[index] = decode(toChars(bf));
			index = 11;
			bf=b;
			state = 10;
			break;
			case 10: ret_val[index] = decode(toChars(bf));
			index = 12;
			bf=b;
			state = 11;
			break;
			case 11: ret_val[index] = decode(toChars(bf));
			index = 13;
			bf=b;
			state = 12;
			break;
			case 12: ret_val[index] = decode(toChars(bf));
			index = 14;
			bf=b;
			state = 13;
			break;
			case 13: ret_val[index] = decode(toChars(bf));
			index = 15;
			bf=b;
			state = 14;
			break;
			case 14: ret_val[index] = decode(toChars(bf));
			index = 16;
			bf=b;
			state = 15;
			break;
			case 15: ret_val[index] = decode(toChars(bf));
			index = 17;
			bf=b;
			state = 16;
			break;
			case 16: ret_val[index] = decode(toChars(bf));
			index = 18;
			bf=b;
			state = 17;
			break;
			case 17: ret_val[index] = decode(toChars(bf));
			index = 19;
			bf=b;
			state = 18;
			break;
			case 18: ret_val[index] = decode(toChars(bf));
			index = 20;
			bf=b;
			state = 19;
			break;
			case 19: ret_val[index] = decode(toChars(bf));
			index = 21;
			bf=b;
			state = 20;
			break;
			case 20: ret_val[index] = decode(toChars(bf));
			index = 22;
			bf=b;
			state = 21;
			break;
			case 21: ret_val[index] = decode(toChars(bf));
			index = 23;
			bf=b;
			state = 22;
			break;
			case 22: ret_val[index] = decode(toChars(bf));
			index = 24;
			bf=b;
			state = 23;
			break;
			case 23: ret_val[index] = decode(toChars(bf));
			index = 25;
			bf=b;
			state = 24;
			break;
			case 24: ret_val[index] = decode(toChars(bf));
			index = 26;
			bf=b;
			state = 25;
			break;
			case 25: ret_val[index] = decode(toChars(bf));
			index = 27;
			bf=b;
			state = 26;
			break;
			case 26: ret_val[index] = decode(toChars(bf));
			index = 28;
			bf=b;
			state = 27;
			break;
			case 27: ret_val[index] = decode(toChars(bf));
			index = 29;
			bf=b;
			state = 28;
			break;
			case 28: ret_val[index] = decode(toChars(bf));
			index = 30;
			bf=b;
			state = 29;
			break;
			case 29: ret_val[index] = decode(toChars(bf));
			index = 31;
			bf=b;
			state = 30;
			break;
			case 30: ret_val[index] = decode(toChars(bf));
			index = 32;
			bf=b;
			state = 31;
			break;
			case 31: ret_val[index] = decode(toChars(bf));
			index = 33;
			bf=b;
			state = 32;
			break;
			case 32: ret_val[index] = decode(toChars(bf));
			index = 34;
			bf=b;
			state = 33;
			break;
			case 33: ret_val[index] = decode(toChars(bf));
			index = 35;
			bf=b;
			state = 34;
			break;
			case 34: ret_val[index] = decode(toChars(bf));
			index = 36;
			bf=b;
			state = 35;
			break;
			case 35: ret_val[index] = decode(toChars(bf));
			index = 37;
			bf=b;
			state = 36;
			break;
			case 36: ret_val[index] = decode(toChars(bf));
			index = 38;
			bf=b;
			state = 37;
			break;
			case 37: ret_val[index] = decode(toChars(bf));
			index = 39;
			bf=b;
			state = 38;
			break;
			case 38: ret_val[index] = decode(toChars(bf));
			index = 40;
			bf=b;
			state = 39;
			break;
			case 39: ret_val[index] = decode(toChars(bf));
			index = 41;
			bf=b;
			state = 40;
			break;
			case 40: ret_val[index] = decode(toChars(bf));
			index = 42;
			bf=b;
			state = 41;
			break;
			case 41: ret_val[index] = decode(toChars(bf));
			index = 43;
			bf=b;
			state = 42;
			break;
			case 42: ret_val[index] = decode(toChars(bf));
			index = 44;
			bf=b;
			state = 43;
			break;
			case 43: ret_val[index] = decode(toChars(bf));
			index = 45;
			bf=b;
			state = 44;
			break;
			case 44: ret_val[index] = decode(toChars(bf));
			index = 46;
			bf=b;
			state = 45;
			break;
			case 45: ret_val[index] = decode(toChars(bf));
			index = 47;
			bf=b;
			state = 46;
			break;
			case 46: ret_val[index] = decode(toChars(bf));
			index = 48;
			bf=b;
			state = 47;
			break;
			case 47: ret_val[index] = decode(toChars(bf));
			index = 49;
			bf=b;
			state = 48;
			break;
			case 48: ret_val[index] = decode(toChars(bf));
			index = 50;
			bf=b;
			state = 49;
			break;
			case 49: ret_val[index] = decode(toChars(bf));
			index = 51;
			bf=b;
			state = 50;
			break;
			// State 50 fills buf[51], the last slot of the first table, and then points ret_val at
			// a fresh 200-slot array; buf still holds the first table, so both survive.
			case 50: ret_val[index] = decode(toChars(bf));
			ret_val = new String[200];
			index = 0;
			bf=b;
			state = 51;
			break;
			case 51: ret_val[index] = decode(toChars(bf));
			index = 1;
			bf=b;
			state = 52;
			break;
			case 52: ret_val[index] = decode(toChars(bf));
			index = 2;
			bf=b;
			state = 53;
			break;
			case 53: ret_val[index] = decode(toChars(bf));
			index = 3;
			bf=b;
			state = 54;
			break;
			case 54: ret_val[index] = decode(toChars(bf));
			index = 4;
			bf=b;
			state = 55;
			break;
			case 55: ret_val[index] = decode(toChars(bf));
			index = 5;
			bf=b;
			state = 56;
			break;
			case 56: ret_val[index] = decode(toChars(bf));
			index = 6;
			bf=b;
			state = 57;
			break;
			case 57: ret_val[index] = decode(toChars(bf));
			index = 7;
			bf=b;
			state = 58;
			break;
			case 58: ret_val[index] = decode(toChars(bf));
			index = 8;
			bf=b;
			state = 59;
			break;
			case 59: ret_val[index] = decode(toChars(bf));
			index = 9;
			bf=b;
			state = 60;
			break;
			case 60: ret_val[index] = decode(toChars(bf));
			index = 10;
			bf=b;
			state = 61;
			break;
			case 61: ret_val[index] = decode(toChars(bf));
			index = 11;
			bf=b;
			state = 62;
			break;
			case 62: ret_val[index] = decode(toChars(bf));
			index = 12;
			bf=b;
			state = 63;
			break;
			case 63: ret_val[index] = decode(toChars(bf));
			index = 13;
			bf=b;
			state = 64;
			break;
			case 64: ret_val[index] = decode(toChars(bf));
			index = 14;
			bf=b;
			state = 65;
			break;
			case 65: ret_val[index] = decode(toChars(bf));
			index = 15;
			bf=b;
			state = 66;
			break;
			case 66: ret_val[index] = decode(toChars(bf));
			index = 16;
			bf=b;
			state = 67;
			break;
			case 67: ret_val[index] = decode(toChars(bf));
			index = 17;
			bf=b;
			state = 68;
			break;
			case 68: ret_val[index] = decode(toChars(bf));
			index = 18;
			bf=b;
			state = 69;
			break;
			case 69: ret_val[index] = decode(toChars(bf));
			index = 19;
			bf=b;
			state = 70;
			break;
			case 70: ret_val[index] = decode(toChars(bf));
			index = 20;
			bf=b;
			state = 71;
			break;
			case 71: ret_val[index] = decode(toChars(bf));
			index = 21;
			bf=b;
			state = 72;
			break;
			case 72: ret_val[index] = decode(toChars(bf));
			index = 22;
			bf=b;
			state = 73;
			break;
			case 73: ret_val[index] = decode(toChars(bf));
			index = 23;
			bf=b;
			state = 74;
			break;
			case 74: ret_val[index] = decode(toChars(bf));
			index = 24;
			bf=b;
			state = 75;
			break;
			case 75: ret_val[index] = decode(toChars(bf));
			index = 25;
			bf=b;
			state = 76;
			break;
			case 76: ret_val[index] = decode(toChars(bf));
			index = 26;
			bf=b;
			state = 77;
			break;
			case 77: ret_val[index] = decode(toChars(bf));
			index = 27;
			bf=b;
			state = 78;
			break;
			case 78: ret_val[index] = decode(toChars(bf));
			index = 28;
			bf=b;
			state = 79;
			break;
			case 79: ret_val[index] = decode(toChars(bf));
			index = 29;
			bf=b;
			state = 80;
			break;
			case 80: ret_val[index] = decode(toChars(bf));
			index = 30;
			bf=b;
			state = 81;
			break;
			case 81: ret_val[index] = decode(toChars(bf));
			index = 31;
			bf=b;
			state = 82;
			break;
			case 82: ret_val[index] = decode(toChars(bf));
			index = 32;
			bf=b;
			state = 83;
			break;
			case 83: ret_val[index] = decode(toChars(bf));
			index = 33;
			bf=b;
			state = 84;
			break;
			case 84: ret_val[index] = decode(toChars(bf));
			index = 34;
			bf=b;
			state = 85;
			break;
			case 85: ret_val[index] = decode(toChars(bf));
			index = 35;
			bf=b;
			state = 86;
			break;
			case 86: ret_val[index] = decode(toChars(bf));
			index = 36;
			bf=b;
			state = 87;
			break;
			case 87: ret_val[index] = decode(toChars(bf));
			index = 37;
			bf=b;
			state = 88;
			break;
			case 88: ret_val[index] = decode(toChars(bf));
			index = 38;
			bf=b;
			state = 89;
			break;
			case 89: ret_val[index] = decode(toChars(bf));
			index = 39;
			bf=b;
			state = 90;
			break;
			case 90: ret_val[index] = decode(toChars(bf));
			index = 40;
			bf=b;
			state = 91;
			break;
			case 91: ret_val[index] = decode(toChars(bf));
			index = 41;
			bf=b;
			state = 92;
			break;
			case 92: ret_val[index] = decode(toChars(bf));
			index = 42;
			bf=b;
			state = 93;
			break;
			case 93: ret_val[index] = decode(toChars(bf));
			index = 43;
			bf=b;
			state = 94;
			break;
			case 94: ret_val[index] = decode(toChars(bf));
			index = 44;
			bf=b;
			state = 95;
			break;
			case 95: ret_val[index] = decode(toChars(bf));
			index = 45;
			bf=b;
			state = 96;
			break;
			case 96: ret_val[index] = decode(toChars(bf));
			index = 46;
			bf=b;
			state = 97;
			break;
			case 97: ret_val[index] = decode(toChars(bf));
			index = 47;
			bf=b;
			state = 98;
			break;
			case 98: ret_val[index] = decode(toChars(bf));
			index = 48;
			bf=b;
			state = 99;
			break;
			case 99: ret_val[index] = decode(toChars(bf));
			index = 49;
			bf=b;
			state = 100;
			break;
			case 100: ret_val[index] = decode(toChars(bf));
			index = 50;
			bf=b;
			state = 101;
			break;
			case 101: ret_val[index] = decode(toChars(bf));
			index = 51;
			bf=b;
			state = 102;
			break;
			case 102: ret_val[index] = decode(toChars(bf));
			// Slot 52 is not decoded but shares buf[27]; slots 67, 90, 92, 128, 130, 152 and 174
			// likewise reuse buf entries 25, 30, 29, 28, 33, 24 and 32. That is why 192 decode
			// states plus 8 copies fill all 200 slots.
			ret_val[52] = buf[27];
			index = 53;
			bf=b;
			state = 103;
			break;
			case 103: ret_val[index] = decode(toChars(bf));
			index = 54;
			bf=b;
			state = 104;
			break;
			case 104: ret_val[index] = decode(toChars(bf));
			index = 55;
			bf=b;
			state = 105;
			break;
			case 105: ret_val[index] = decode(toChars(bf));
			index = 56;
			bf=b;
			state = 106;
			break;
			case 106: ret_val[index] = decode(toChars(bf));
			index = 57;
			bf=b;
			state = 107;
			break;
			case 107: ret_val[index] = decode(toChars(bf));
			index = 58;
			bf=b;
			state = 108;
			break;
			case 108: ret_val[index] = decode(toChars(bf));
			index = 59;
			bf=b;
			state = 109;
			break;
			case 109: ret_val[index] = decode(toChars(bf));
			index = 60;
			bf=b;
			state = 110;
			break;
			case 110: ret_val[index] = decode(toChars(bf));
			index = 61;
			bf=b;
			state = 111;
			break;
			case 111: ret_val[index] = decode(toChars(bf));
			index = 62;
			bf=b;
			state = 112;
			break;
			case 112: ret_val[index] = decode(toChars(bf));
			index = 63;
			bf=b;
			state = 113;
			break;
			case 113: ret_val[index] = decode(toChars(bf));
			index = 64;
			bf=b;
			state = 114;
			break;
			case 114: ret_val[index] = decode(toChars(bf));
			index = 65;
			bf=b;
			state = 115;
			break;
			case 115: ret_val[index] = decode(toChars(bf));
			index = 66;
			bf=b;
			state = 116;
			break;
			case 116: ret_val[index] = decode(toChars(bf));
			ret_val[67] = buf[25];
			index = 68;
			bf=b;
			state = 117;
			break;
			case 117: ret_val[index] = decode(toChars(bf));
			index = 69;
			bf=b;
			state = 118;
			break;
			case 118: ret_val[index] = decode(toChars(bf));
			index = 70;
			bf=b;
			state = 119;
			break;
			case 119: ret_val[index] = decode(toChars(bf));
			index = 71;
			bf=b;
			state = 120;
			break;
			case 120: ret_val[index] = decode(toChars(bf));
			index = 72;
			bf=b;
			state = 121;
			break;
			case 121: ret_val[index] = decode(toChars(bf));
			index = 73;
			bf=b;
			state = 122;
			break;
			case 122: ret_val[index] = decode(toChars(bf));
			index = 74;
			bf=b;
			state = 123;
			break;
			case 123: ret_val[index] = decode(toChars(bf));
			index = 75;
			bf=b;
			state = 124;
			break;
			case 124: ret_val[index] = decode(toChars(bf));
			index = 76;
			bf=b;
			state = 125;
			break;
			case 125: ret_val[index] = decode(toChars(bf));
			index = 77;
			bf=b;
			state = 126;
			break;
			case 126: ret_val[index] = decode(toChars(bf));
			index = 78;
			bf=b;
			state = 127;
			break;
			case 127: ret_val[index] = decode(toChars(bf));
			index = 79;
			bf=b;
			state = 128;
			break;
			case 128: ret_val[index] = decode(toChars(bf));
			index = 80;
			bf=b;
			state = 129;
			break;
			case 129: ret_val[index] = decode(toChars(bf));
			index = 81;
			bf=b;
			state = 130;
			break;
			case 130: ret_val[index] = decode(toChars(bf));
			index = 82;
			bf=b;
			state = 131;
			break;
			case 131: ret_val[index] = decode(toChars(bf));
			index = 83;
			bf=b;
			state = 132;
			break;
			case 132: ret_val[index] = decode(toChars(bf));
			index = 84;
			bf=b;
			state = 133;
			break;
			case 133: ret_val[index] = decode(toChars(bf));
			index = 85;
			bf=b;
			state = 134;
			break;
			case 134: ret_val[index] = decode(toChars(bf));
			index = 86;
			bf=b;
			state = 135;
			break;
			case 135: ret_val[index] = decode(toChars(bf));
			index = 87;
			bf=b;
			state = 136;
			break;
			case 136: ret_val[index] = decode(toChars(bf));
			index = 88;
			bf=b;
			state = 137;
			break;
			case 137: ret_val[index] = decode(toChars(bf));
			index = 89;
			bf=b;
			state = 138;
			break;
			case 138: ret_val[index] = decode(toChars(bf));
			ret_val[90] = buf[30];
			index = 91;
			bf=b;
			state = 139;
			break;
			case 139: ret_val[index] = decode(toChars(bf));
			ret_val[92] = buf[29];
			index = 93;
			bf=b;
			state = 140;
			break;
			case 140: ret_val[index] = decode(toChars(bf));
			index = 94;
			bf=b;
			state = 141;
			break;
			case 141: ret_val[index] = decode(toChars(bf));
			index = 95;
			bf=b;
			state = 142;
			break;
			case 142: ret_val[index] = decode(toChars(bf));
			index = 96;
			bf=b;
			state = 143;
			break;
			case 143: ret_val[index] = decode(toChars(bf));
			index = 97;
			bf=b;
			state = 144;
			break;
			case 144: ret_val[index] = decode(toChars(bf));
			index = 98;
			bf=b;
			state = 145;
			break;
			case 145: ret_val[index] = decode(toChars(bf));
			index = 99;
			bf=b;
			state = 146;
			break;
			case 146: ret_val[index] = decode(toChars(bf));
			index = 100;
			bf=b;
			state = 147;
			break;
			case 147: ret_val[index] = decode(toChars(bf));
			index = 101;
			bf=b;
			state = 148;
			break;
			case 148: ret_val[index] = decode(toChars(bf));
			index = 102;
			bf=b;
			state = 149;
			break;
			case 149: ret_val[index] = decode(toChars(bf));
			index = 103;
			bf=b;
			state = 150;
			break;
			case 150: ret_val[index] = decode(toChars(bf));
			index = 104;
			bf=b;
			state = 151;
			break;
			case 151: ret_val[index] = decode(toChars(bf));
			index = 105;
			bf=b;
			state = 152;
			break;
			case 152: ret_val[index] = decode(toChars(bf));
			index = 106;
			bf=b;
			state = 153;
			break;
			case 153: ret_val[index] = decode(toChars(bf));
			index = 107;
			bf=b;
			state = 154;
			break;
			case 154: ret_val[index] = decode(toChars(bf));
			index = 108;
			bf=b;
			state = 155;
			break;
			case 155: ret_val[index] = decode(toChars(bf));
			index = 109;
			bf=b;
			state = 156;
			break;
			case 156: ret_val[index] = decode(toChars(bf));
			index = 110;
			bf=b;
			state = 157;
			break;
			case 157: ret_val[index] = decode(toChars(bf));
			index = 111;
			bf=b;
			state = 158;
			break;
			case 158: ret_val[index] = decode(toChars(bf));
			index = 112;
			bf=b;
			state = 159;
			break;
			case 159: ret_val[index] = decode(toChars(bf));
			index = 113;
			bf=b;
			state = 160;
			break;
			case 160: ret_val[index] = decode(toChars(bf));
			index = 114;
			bf=b;
			state = 161;
			break;
			case 161: ret_val[index] = decode(toChars(bf));
			index = 115;
			bf=b;
			state = 162;
			break;
			case 162: ret_val[index] = decode(toChars(bf));
			index = 116;
			bf=b;
			state = 163;
			break;
			case 163: ret_val[index] = decode(toChars(bf));
			index = 117;
			bf=b;
			state = 164;
			break;
			case 164: ret_val[index] = decode(toChars(bf));
			index = 118;
			bf=b;
			state = 165;
			break;
			case 165: ret_val[index] = decode(toChars(bf));
			index = 119;
			bf=b;
			state = 166;
			break;
			case 166: ret_val[index] = decode(toChars(bf));
			index = 120;
			bf=b;
			state = 167;
			break;
			case 167: ret_val[index] = decode(toChars(bf));
			index = 121;
			bf=b;
			state = 168;
			break;
			case 168: ret_val[index] = decode(toChars(bf));
			index = 122;
			bf=b;
			state = 169;
			break;
			case 169: ret_val[index] = decode(toChars(bf));
			index = 123;
			bf=b;
			state = 170;
			break;
			case 170: ret_val[index] = decode(toChars(bf));
			index = 124;
			bf=b;
			state = 171;
			break;
			case 171: ret_val[index] = decode(toChars(bf));
			index = 125;
			bf=b;
			state = 172;
			break;
			case 172: ret_val[index] = decode(toChars(bf));
			index = 126;
			bf=b;
			state = 173;
			break;
			case 173: ret_val[index] = decode(toChars(bf));
			index = 127;
			bf=b;
			state = 174;
			break;
			case 174: ret_val[index] = decode(toChars(bf));
			ret_val[128] = buf[28];
			index = 129;
			bf=b;
			state = 175;
			break;
			case 175: ret_val[index] = decode(toChars(bf));
			ret_val[130] = buf[33];
			index = 131;
			bf=b;
			state = 176;
			break;
			case 176: ret_val[index] = decode(toChars(bf));
			index = 132;
			bf=b;
			state = 177;
			break;
			case 177: ret_val[index] = decode(toChars(bf));
			index = 133;
			bf=b;
			state = 178;
			break;
			case 178: ret_val[index] = decode(toChars(bf));
			index = 134;
			bf=b;
			state = 179;
			break;
			case 179: ret_val[index] = decode(toChars(bf));
			index = 135;
			bf=b;
			state = 180;
			break;
			case 180: ret_val[index] = decode(toChars(bf));
			index = 136;
			bf=b;
			state = 181;
			break;
			case 181: ret_val[index] = decode(toChars(bf));
			index = 137;
			bf=b;
			state = 182;
			break;
			case 182: ret_val[index] = decode(toChars(bf));
			index = 138;
			bf=b;
			state = 183;
			break;
			case 183: ret_val[index] = decode(toChars(bf));
			index = 139;
			bf=b;
			state = 184;
			break;
			case 184: ret_val[index] = decode(toChars(bf));
			index = 140;
			bf=b;
			state = 185;
			break;
			case 185: ret_val[index] = decode(toChars(bf));
			index = 141;
			bf=b;
			state = 186;
			break;
			case 186: ret_val[index] = decode(toChars(bf));
			index = 142;
			bf=b;
			state = 187;
			break;
			case 187: ret_val[index] = decode(toChars(bf));
			index = 143;
			bf=b;
			state = 188;
			break;
			case 188: ret_val[index] = decode(toChars(bf));
			index = 144;
			bf=b;
			state = 189;
			break;
			case 189: ret_val[index] = decode(toChars(bf));
			index = 145;
			bf=b;
			state = 190;
			break;
			case 190: ret_val[index] = decode(toChars(bf));
			index = 146;
			bf=b;
			state = 191;
			break;
			case 191: ret_val[index] = decode(toChars(bf));
			index = 147;
			bf=b;
			state = 192;
			break;
			case 192: ret_val[index] = decode(toChars(bf));
			index = 148;
			bf=b;
			state = 193;
			break;
			case 193: ret_val[index] = decode(toChars(bf));
			index = 149;
			bf=b;
			state = 194;
			break;
			case 194: ret_val[index] = decode(toChars(bf));
			index = 150;
			bf=b;
			state = 195;
			break;
			case 195: ret_val[index] = decode(toChars(bf));
			index = 151;
			bf=b;
			state = 196;
			break;
			case 196: ret_val[index] = decode(toChars(bf));
			ret_val[152] = buf[24];
			index = 153;
			bf=b;
			state = 197;
			break;
			case 197: ret_val[index] = decode(toChars(bf));
			index = 154;
			bf=b;
			state = 198;
			break;
			case 198: ret_val[index] = decode(toChars(bf));
			index = 155;
			bf=b;
			state = 199;
			break;
			case 199: ret_val[index] = decode(toChars(bf));
			index = 156;
			bf=b;
			state = 200;
			break;
			case 200: ret_val[index] = decode(toChars(bf));
			index = 157;
			bf=b;
			state = 201;
			break;
			case 201: ret_val[index] = decode(toChars(bf));
			index = 158;
			bf=b;
			state = 202;
			break;
			case 202: ret_val[index] = decode(toChars(bf));
			index = 159;
			bf=b;
			state = 203;
			break;
			case 203: ret_val[index] = decode(toChars(bf));
			index = 160;
			bf=b;
			state = 204;
			break;
			case 204: ret_val[index] = decode(toChars(bf));
			index = 161;
			bf=b;
			state = 205;
			break;
			case 205: ret_val[index] = decode(toChars(bf));
			index = 162;
			bf=b;
			state = 206;
			break;
			case 206: ret_val[index] = decode(toChars(bf));
			index = 163;
			bf=b;
			state = 207;
			break;
			case 207: ret_val[index] = decode(toChars(bf));
			index = 164;
			bf=b;
			state = 208;
			break;
			case 208: ret_val[index] = decode(toChars(bf));
			index = 165;
			bf=b;
			state = 209;
			break;
			case 209: ret_val[index] = decode(toChars(bf));
			index = 166;
			bf=b;
			state = 210;
			break;
			case 210: ret_val[index] = decode(toChars(bf));
			index = 167;
			bf=b;
			state = 211;
			break;
			case 211: ret_val[index] = decode(toChars(bf));
			index = 168;
			bf=b;
			state = 212;
			break;
			case 212: ret_val[index] = decode(toChars(bf));
			index = 169;
			bf=b;
			state = 213;
			break;
			case 213: ret_val[index] = decode(toChars(bf));
			index = 170;
			bf=b;
			state = 214;
			break;
			case 214: ret_val[index] = decode(toChars(bf));
			index = 171;
			bf=b;
			state = 215;
			break;
			case 215: ret_val[index] = decode(toChars(bf));
			index = 172;
			bf=b;
			state = 216;
			break;
			case 216: ret_val[index] = decode(toChars(bf));
			index = 173;
			bf=b;
			state = 217;
			break;
			case 217: ret_val[index] = decode(toChars(bf));
			ret_val[174] = buf[32];
			index = 175;
			bf=b;
			state = 218;
			break;
			case 218: ret_val[index] = decode(toChars(bf));
			index = 176;
			bf=b;
			state = 219;
			break;
			case 219: ret_val[index] = decode(toChars(bf));
			index = 177;
			bf=b;
			state = 220;
			break;
			case 220: ret_val[index] = decode(toChars(bf));
			index = 178;
			bf=b;
			state = 221;
			break;
			case 221: ret_val[index] = decode(toChars(bf));
			index = 179;
			bf=b;
			state = 222;
			break;
			case 222: ret_val[index] = decode(toChars(bf));
			index = 180;
			bf=b;
			state = 223;
			break;
			case 223: ret_val[index] = decode(toChars(bf));
			index = 181;
			bf=b;
			state = 224;
			break;
			case 224: ret_val[index] = decode(toChars(bf));
			index = 182;
			bf=b;
			state = 225;
			break;
			case 225: ret_val[index] = decode(toChars(bf));
			index = 183;
			bf=b;
			state = 226;
			break;
			case 226: ret_val[index] = decode(toChars(bf));
			index = 184;
			bf=b;
			state = 227;
			break;
			case 227: ret_val[index] = decode(toChars(bf));
			index = 185;
			bf=b;
			state = 228;
			break;
			case 228: ret_val[index] = decode(toChars(bf));
			index = 186;
			bf=b;
			state = 229;
			break;
			case 229: ret_val[index] = decode(toChars(bf));
			index = 187;
			bf=b;
			state = 230;
			break;
			case 230: ret_val[index] = decode(toChars(bf));
			index = 188;
			bf=b;
			state = 231;
			break;
			case 231: ret_val[index] = decode(toChars(bf));
			index = 189;
			bf=b;
			state = 232;
			break;
			case 232: ret_val[index] = decode(toChars(bf));
			index = 190;
			bf=b;
			state = 233;
			break;
			case 233: ret_val[index] = decode(toChars(bf));
			index = 191;
			bf=b;
			state = 234;
			break;
			case 234: ret_val[index] = decode(toChars(bf));
			index = 192;
			bf=b;
			state = 235;
			break;
			case 235: ret_val[index] = decode(toChars(bf));
			index = 193;
			bf=b;
			state = 236;
			break;
			case 236: ret_val[index] = decode(toChars(bf));
			index = 194;
			bf=b;
			state = 237;
			break;
			case 237: ret_val[index] = decode(toChars(bf));
			index = 195;
			bf=b;
			state = 238;
			break;
			case 238: ret_val[index] = decode(toChars(bf));
			index = 196;
			bf=b;
			state = 239;
			break;
			case 239: ret_val[index] = decode(toChars(bf));
			index = 197;
			bf=b;
			state = 240;
			break;
			case 240: ret_val[index] = decode(toChars(bf));
			index = 198;
			bf=b;
			state = 241;
			break;
			case 241: ret_val[index] = decode(toChars(bf));
			index = 199;
			bf=b;
			state = 242;
			break;
			case 242: ret_val[index] = decode(toChars(bf));
			// State 242 fills slot 199, the last one, and leaves the loop; no other path exits it.
			break decoding;
			// Reached only once, for the initial state -1: it fills slot 0 of buf and starts the
			// numbered states at index 1.
			default: ret_val[index] = decode(toChars(bf));
			index = 1;
			bf=b;
			state = 0;
			break;
			}
		}
		// Both static final fields are assigned only after the loop has filled every slot, so no
		// method can see a partly filled table.
		strings = buf;
		REPLICATED_TABLES = ret_val;
	}

	/**
	 * Returns a new char array for s, so decode's in-place writes never alter s itself.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// a single-character string has its only character masked
		if (chars.length == 1) {
			// A one-character input is XOR-ed with 0x12 here and then with 44 in decode at
			// position 0; the combined effect is an XOR with 62 (18 ^ 44). Longer inputs are left
			// for decode alone.
			chars[0] ^= 0x12;
		}
		return chars;
	}

}

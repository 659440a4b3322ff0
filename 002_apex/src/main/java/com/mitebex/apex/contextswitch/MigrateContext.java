package com.mitebex.apex.contextswitch;

import com.mitebex.apex.contextswitch.generator.AbstractGenerator;
import com.mitebex.apex.contextswitch.generator.insert.InsertStatementsGenerator;
import com.mitebex.apex.contextswitch.generator.insert.OracleInsertStatementsGenerator;
import com.mitebex.apex.contextswitch.generator.insert.SQLServerInsertStatementsGenerator;
import com.mitebex.apex.contextswitch.generator.truncate.OracleTruncationStatementsGenerator;
import com.mitebex.apex.contextswitch.generator.truncate.SQLServerTruncationStatementsGenerator;
import com.mitebex.apex.contextswitch.generator.truncate.TruncationStatementsGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * <p>This is the main class for the Context Migration utility.</p>
 *
 */
public class MigrateContext {

    /**
     * the welcome message
     */
    protected static final String WELCOME = decode(toChars(""));

    /**
     * the vendor user prompt
     */
    protected static final String VENDOR_PROMPT = decode(toChars(""));

    /**
     * the ip prompt
     */
    protected static final String IP_PROMPT = decode(toChars(""));

    /**
     * the port prompt
     */
    protected static final String PORT_PROMPT = decode(toChars(""));

    /**
     * the username prompt
     */
    protected static final String USERNAME_PROMPT = decode(toChars(""));

    /**
     * the password prompt
     */
    protected static final String PASSWORD_PROMPT = decode(toChars(""));

    /**
     * the sid prompt
     */
    protected static final String SID_PROMPT = decode(toChars(""));

    /**
     * the url message
     */
    protected static final String URL_MSG = decode(toChars(""));

    /**
     * the driver registration message
     */
    protected static final String REGISTER_DRIVER = decode(toChars(""));

    /**
     * the processing inserts message
     */
    protected static final String PROCESSING_INSERTS = decode(toChars(""));

    /**
     * the processing truncates message
     */
    protected static final String PROCESSING_TRUNCATES = decode(toChars(""));

    /**
     * the writting message for the insert statements
     */
    protected static final String WRITTING_INSERT = decode(toChars(""));

    /**
     * the writting message for the truncate statements
     */
    protected static final String WRITTING_TRUNCATE = decode(toChars(""));

    /**
     * the section name of the oracle statement added before the inserts
     */
    protected static final String ORACLE_PRE = decode(toChars(""));

    /**
     * the section name of the oracle statement added after the inserts
     */
    protected static final String ORACLE_POST = decode(toChars(""));

    /**
     * the program terminated message
     */
    protected static final String BYE = decode(toChars(""));

    /**
     * the system property naming the configuration file (configuration file is optional)
     */
    protected static final String CONFIG_FILE = decode(toChars(""));

    /**
     * the list of context tables
     */
    protected static final String[] CONTEXT_TABLES = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * the list of context tables that are also populated during runtime and thus need to be truncated but not repopulated by
     * insert statements
     */
    protected static final String RUNTIME_TABLES[] = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    private static final String[] STRINGS;
    /** One reader for all answers, so lines piped in are not swallowed by a reader that is dropped. */
    private static final BufferedReader STDIN = new BufferedReader(new InputStreamReader(System.in));

    public static void main(String[] args) {
        //figure out if config file being used
        String configFileName = System.getProperty(CONFIG_FILE);
        ConfigFile configFile = null;
        if (configFileName != null) {
            //we are using the config file
            configFile = new ConfigFile(configFileName);
        }

        //set defaults
        DBVendor dbVendor = DBVendor.ORACLE;
        String ipAddress = "";
        String port = "";
        String user = "";
        String password = "";
        String sid = "";
        String flag = "";

        System.out.println(WELCOME);
        //keep asking until the data is confirmed
        while (!flag.toUpperCase().equals("")) {
            //Collect the database information from users
            dbVendor = readVendor();
            ipAddress = readString(MigrateContext.IP_PROMPT);
            port = readString(PORT_PROMPT);
            user = readString(USERNAME_PROMPT);
            password = readString(PASSWORD_PROMPT);
            sid = readString(SID_PROMPT);
            flag = readString(STRINGS[18]);
        }

        //Setup DB driver
        String url = buildConnectionURL(dbVendor, ipAddress, port, (isEmptyString(sid) ? null : sid));
        try {
            System.out.println(REGISTER_DRIVER + dbVendor);
            registerJDBCDriver(dbVendor);

            System.out.println(URL_MSG + url);

            Connection conn = DriverManager.getConnection(url, user, password);

            //base name of the generated script files
            String dumpLocation = ((dbVendor == DBVendor.SQLSERVER) ? STRINGS[14] : STRINGS[17]) + STRINGS[15];

            //Process the inserts
            String fileName = dumpLocation + STRINGS[16];
            processInserts(dbVendor, conn, fileName, configFile);

            //Process the truncates
            fileName = dumpLocation + STRINGS[19];
            processTruncation(dbVendor, conn, fileName, configFile);

            conn.close();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            System.exit(-1);
        }

        //and we're done!
        System.out.println(BYE);
    }

    /**
     * @return dbvendor
     */
    protected static DBVendor readVendor() {
        String vendorName = "";
        try {
            BufferedReader br = STDIN;

            while (!vendorName.toUpperCase().equals(STRINGS[17]) && !vendorName.toUpperCase().equals(STRINGS[14])) {
                System.out.print(VENDOR_PROMPT);
                vendorName = br.readLine();
            }
        }
        catch (IOException ioe) {
            System.out.println(STRINGS[33]);
            System.exit(-1);
        }

        return (vendorName.toUpperCase().equals(STRINGS[17]) ? DBVendor.ORACLE : DBVendor.SQLSERVER);
    }

    /**
     * @param prompt
     * @return str
     */
    protected static String readString(String prompt) {
        String str = "";
        try {
            BufferedReader br = STDIN;
            System.out.print(prompt);
            str = br.readLine();
        }
        catch (IOException ioe) {
            System.out.println(STRINGS[20] + prompt);
            System.exit(-1);
        }

        return str;
    }

    /**
     * @param dbVendor
     * @param conn
     * @param fileName
     * @param configFile
     */
    protected static void processInserts(DBVendor dbVendor, Connection conn, String fileName, ConfigFile configFile) {
        InsertStatementsGenerator gen = dbVendor.equals(DBVendor.ORACLE) ? new OracleInsertStatementsGenerator() : new SQLServerInsertStatementsGenerator();
        ScriptWriter sw = new ScriptWriter();
        try {
            sw.setHeader(buildInsertScriptHeader(conn.getMetaData().getURL(), conn.getMetaData().getUserName()));
        }
        catch (SQLException sqle) {
            //we are not concerned with this
        }
        String tables[] = CONTEXT_TABLES;
        //we need to get the context array from the ConfigFile if it is defined.
        if (configFile != null) {
            String tmpTables[] = configFile.getContextArray();
            tables = tmpTables == null ? CONTEXT_TABLES : tmpTables;
        }
        //Add the oracle statement before the inserts
        if (dbVendor.equals(DBVendor.ORACLE)) {
            sw.addStatements(ORACLE_PRE, Arrays.asList(new String[] {STRINGS[28]}));
        }
        for (String table : tables) {
            System.out.println(STRINGS[29] + table);
            List<String> statements = gen.generateInsertStatements(conn, table);
            sw.addStatements(table, statements);
        }

        //Add the oracle statement after the inserts
        if (dbVendor.equals(DBVendor.ORACLE)) {
            sw.addStatements(ORACLE_POST, Arrays.asList(new String[] {STRINGS[27]}));
        }

        sw.setFooter(buildFooter());
        System.out.println(WRITTING_INSERT);
        sw.purge(fileName, STRINGS[26]);
    }

    /**
     * generates the header for the insert script
     *
     * @param url
     * @param user
     * @return List<String>
     */
    protected static List<String> buildInsertScriptHeader(String url, String user) {
        List<String> lst = new ArrayList<String>();

        lst.add(STRINGS[7]);
        lst.add(STRINGS[3]);
        lst.add(STRINGS[2]);
        lst.add(STRINGS[9]);
        lst.add(STRINGS[6]);
        lst.add(STRINGS[4]);
        //Add to header db connection info
        if (url != null &&
                user != null) {
            lst.add(STRINGS[5]);
            lst.add(STRINGS[1] + url + STRINGS[0] + user + "");
        }
        lst.add(STRINGS[8]);
        lst.add(STRINGS[1] + new Date());
        lst.add(STRINGS[7]);

        //update the shared flow flag
        if (AbstractGenerator.z) {
            ScriptWriter.z++;
        }

        return lst;
    }

    /**
     * @param dbVendor
     * @param conn
     * @param fileName
     * @param configFile
     */
    protected static void processTruncation(DBVendor dbVendor, Connection conn, String fileName, ConfigFile configFile) {
        TruncationStatementsGenerator gen = dbVendor.equals(DBVendor.ORACLE) ? new OracleTruncationStatementsGenerator()
                : new SQLServerTruncationStatementsGenerator();
        ScriptWriter sw = new ScriptWriter();
        try {
            sw.setHeader(buildTruncationScriptHeader(conn.getMetaData().getURL(), conn.getMetaData().getUserName()));
        }
        catch (SQLException sqle) {
            //we are not concerned with this
        }
        System.out.println(PROCESSING_TRUNCATES);
        //what we do is first set the values to the defaults, then change them if there is a config file.
        String tableSuffix = STRINGS[10];
        String contextTables[] = CONTEXT_TABLES;
        String runtimeTables[] = RUNTIME_TABLES;
        if (configFile != null) {
            String tmpSuffix = configFile.getArchiveSuffix();
            tableSuffix = tmpSuffix == null ? STRINGS[10] : tmpSuffix;
            String tmpContextTables[] = configFile.getContextArray();
            contextTables = tmpContextTables == null ? CONTEXT_TABLES : tmpContextTables;
            String tmpRuntimeTables[] = configFile.getRunTimeArray();
            runtimeTables = tmpRuntimeTables == null ? RUNTIME_TABLES : tmpRuntimeTables;
        }
        List<String> statements = gen.generateTruncationStatements(conn, contextTables, runtimeTables, tableSuffix);
        sw.addStatements(STRINGS[12], statements);

        sw.setFooter(buildFooter());
        System.out.println(WRITTING_TRUNCATE);
        sw.purge(fileName, STRINGS[11]);
    }

    /**
     * generates the header for the truncate script
     *
     * @param url
     * @param user
     * @return List<String>
     */
    protected static List<String> buildTruncationScriptHeader(String url, String user) {
        List<String> lst = new ArrayList<String>();

        lst.add(STRINGS[7]);
        lst.add(STRINGS[3]);
        lst.add(STRINGS[31]);
        lst.add(STRINGS[30]);
        lst.add(STRINGS[32]);
        lst.add(STRINGS[6]);
        lst.add(STRINGS[4]);
        //Add to header db connection info
        if (url != null &&
                user != null) {
            lst.add(STRINGS[5]);
            lst.add(STRINGS[1] + url + STRINGS[0] + user + "");
        }
        lst.add(STRINGS[8]);
        lst.add(STRINGS[1] + new Date());
        lst.add(STRINGS[7]);

        //update the shared flow flag
        if (ScriptWriter.z != 0) {
            AbstractGenerator.z = !AbstractGenerator.z;
        }
        return lst;
    }

    /**
     * builds the footer
     *
     * @return List<String>
     */
    protected static List<String> buildFooter() {
        List<String> lst = new ArrayList<String>();

        lst.add(STRINGS[7]);
        lst.add(STRINGS[13] + new Date());
        lst.add(STRINGS[7]);

        return lst;
    }

    /**
     * @param dbVendor
     */
    protected static void registerJDBCDriver(DBVendor dbVendor) {
        try {
            if (dbVendor.equals(DBVendor.SQLSERVER)) {
                Class.forName(STRINGS[23]);
                if (ScriptWriter.z == 0)
                    return;
            }
            Class.forName(STRINGS[21]);
        }
        catch (Exception exc) {
            StringBuilder sb = new StringBuilder();
            sb.append(STRINGS[22]);
            sb.append(dbVendor.equals(DBVendor.SQLSERVER) ? STRINGS[23] : STRINGS[21]);
            System.out.println(sb.toString());
            exc.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * builds the connection url
     *
     * @param dbVendor
     * @param ipAddress
     * @param port
     * @param sid
     * @return String
     */
    protected static String buildConnectionURL(DBVendor dbVendor, String ipAddress, String port, String sid) {
        StringBuilder sb = new StringBuilder();
        if (dbVendor.equals(DBVendor.SQLSERVER)) {
            sb.append(STRINGS[25]);
            if (ScriptWriter.z != 0) {
                sb.append(STRINGS[24]);
            }
        }
        else {
            sb.append(STRINGS[24]);
        }

        sb.append(ipAddress);
        if (!isEmptyString(port)) {
            sb.append("");
            sb.append(port);
        }

        if (!isEmptyString(sid)) {
            sb.append("");
            sb.append(sid);
        }
        return sb.toString();
    }

    /**
     * determines if a string is empty or not
     *
     * @param str
     * @return a boolean
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() < 1;
    }

    static {
        String[] strings = new String[34];
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        strings[14] = decode(toChars(""));
        strings[15] = decode(toChars(""));
        strings[16] = decode(toChars(""));
        strings[17] = decode(toChars(""));
        strings[18] = decode(toChars(""));
        strings[19] = decode(toChars(""));
        strings[20] = decode(toChars(""));
        strings[21] = decode(toChars(""));
        strings[22] = decode(toChars(""));
        strings[23] = decode(toChars(""));
        strings[24] = decode(toChars(""));
        strings[25] = decode(toChars(""));
        strings[26] = decode(toChars(""));
        strings[27] = decode(toChars(""));
        strings[28] = decode(toChars(""));
        strings[29] = decode(toChars(""));
        strings[30] = decode(toChars(""));
        strings[31] = decode(toChars(""));
        strings[32] = decode(toChars(""));
        strings[33] = decode(toChars(""));
        STRINGS = strings;
    }

    private static char[] toChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length >= 2)
            return ca;
        if (ca.length != 0)
            ca[0] ^= 'T';
        return ca;
    }

    private static String decode(char[] ca) {
        for (int i = 0, n = ca.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= ' ';
                    break;
                case 1:
                    ca[i] ^= 'N';
                    break;
                case 2:
                    ca[i] ^= '!';
                    break;
                case 3:
                    ca[i] ^= 'D';
                    break;
                default:
                    ca[i] ^= 'T';
            }
        }
        return new String(ca).intern();
    }
}

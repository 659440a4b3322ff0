package com.mitebex.apex.contextswitch.generator.truncate;

import com.mitebex.apex.contextswitch.dialect.DBDialect;
import com.mitebex.apex.contextswitch.generator.AbstractGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTruncationStatementsGenerator extends AbstractGenerator implements
    TruncationStatementsGenerator {

	private Connection conn;
	private String tableName;
	private DBDialect dialect;
	private String[] notHandledTables;
	private String[] handledTables;
	private List<String> archiveTables;
	private Map<String, List<String>> tableReferenceeMap;
	private Map<String, Set<String>> tableReferenceeFKMap;

	public static boolean toggle;

	private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode(""), decode("") };

	/*
	 * XOR-decodes an encoded string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 15;
				break;
			case 1:
				mask = 59;
				break;
			case 2:
				mask = 66;
				break;
			case 3:
				mask = 79;
				break;
			default:
				mask = 91;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/*
	 * add additional handled and not handled table and generate the final list
	 * of tables without duplicate values.
	 */
	protected Set<String> addAllTablesToMap() {

		for (String notHandledTable : getNonHandledTables()) {
			addTableReferenceeRecursive(notHandledTable);
		}
		for (String handledTable : getHandledTables()) {
			addTableReferencee(handledTable);
		}

		for (String archiveTable : getArchiveTables()) {
			addTableReferencee(archiveTable);
		}

		return getTableReferenceeMap().keySet();
	}

	/*
	 * For the table name specified, retrieve an array of tables where these
	 * tables contain a column that references the specified table. This method
	 * only looks up the first level of referencee (non-recursive).
	 */
	@Override
	public List<String> findReferencee(String currentTable) {
		List<String> referencees = new ArrayList<String>();
		ResultSet rs = null;
		try {
			PreparedStatement psQuery = getConnection().prepareStatement(getDialect().getReferenceeQuery());
			psQuery.setString(1, currentTable);
			psQuery.execute();
			rs = psQuery.getResultSet();
			while (rs.next()) {
				referencees.add(rs.getString(1));
			}
			rs.close();
		} catch (SQLException e) {
			System.out.println(STRINGS[3] + currentTable);
			e.printStackTrace();
			System.exit(-1);
		}
		return referencees;
	}

	/*
	 * For the table name specified, retrieve the tables returned by the
	 * dialect's referencing query. This method only looks up the first level
	 * (non-recursive).
	 */
	public List<String> findReferencing(String currentTable) {
		List<String> referencees = new ArrayList<String>();
		ResultSet rs = null;
		try {
			PreparedStatement psQuery = getConnection()
			    .prepareStatement(getDialect().getReferencingQuery());
			psQuery.setString(1, currentTable);
			psQuery.execute();
			rs = psQuery.getResultSet();
			while (rs.next()) {
				referencees.add(rs.getString(1));
			}
			rs.close();
		} catch (SQLException e) {
			System.out.println(STRINGS[4] + currentTable);
			e.printStackTrace();
			System.exit(-1);
		}
		return referencees;
	}

	/*
	 * Add the specified table referencee to the table reference map; if the map
	 * does not already have an entry for the table.
	 */
	protected void addTableReferencee(String table) {
		Map<String, List<String>> referenceMap = getTableReferenceeMap();
		if (!referenceMap.containsKey(table)) {
			referenceMap.put(table, findReferencee(table));
		}
	}

	/*
	 * Add the specified table referencee recursively.
	 */
	protected void addTableReferenceeRecursive(String table) {
		Map<String, List<String>> referenceMap = getTableReferenceeMap();
		if (!referenceMap.containsKey(table)) {
			List<String> referencees = findReferencee(table);
			referenceMap.put(table, referencees);
			for (String str : referencees) {
				if (!referenceMap.containsKey(str)) {
					addTableReferenceeRecursive(str);
				}
			}
		}
	}

	/*
	 * Finds out all the foreign key constraints for a table and store them in
	 * an internal map, which maps table name to - list of foreign keys.
	 */
	protected Map<String, Set<String>> findAffectedForeignKeys() {
		Map<String, Set<String>> localMap = null;
		try {
			// Get all related tables from our referencee map
			for (String table : getTableReferenceeMap().keySet()) {
				Set<String> fkColumns = new HashSet<String>();
				PreparedStatement psQuery = getConnection().prepareStatement(
				    getDialect().getReferencingForeignKeyQuery());
				psQuery.setString(1, table);
				psQuery.execute();
				ResultSet rs = psQuery.getResultSet();
				while (rs.next()) {
					fkColumns.add(rs.getString(1));
				}
				getTableReferenceeFKMap().put(table, fkColumns);
				rs.close();
				psQuery.close();
			}
		} catch (SQLException e) {
			System.out.println(STRINGS[2]);
			e.printStackTrace();
			System.exit(-1);
		}
		localMap = getTableReferenceeFKMap();
		return localMap;
	}

	/*
	 * Build SQL statement collection based on the given collection of tables,
	 * filling the dialect's truncate table template for each table in the
	 * collection.
	 */
	protected List<String> buildTruncationStatements(Collection<String> tables) {
		List<String> sqlStatements = new ArrayList<String>();

		for (String table : tables) {
			sqlStatements
			    .add(getDialect().getTruncateTableTemplate().replace(STRINGS[0], table));
		}
		return sqlStatements;
	}

	/*
	 * Separate method for archive table since it only truncates one table and
	 * not the referencees.
	 */
	public List<String> getArchiveTables() {
		List<String> archiveTables;
		if (this.archiveTables == null) {
			archiveTables = new ArrayList<String>();
			// Look up all tables matching the dialect's archive suffix
			ResultSet rs = null;
			try {
				PreparedStatement psQuery = getConnection().prepareStatement(
				    getDialect().getAllArchiveTablesQuery());
				psQuery.setString(1, "" + getDialect().getArcSuffix());
				psQuery.execute();
				rs = psQuery.getResultSet();
				while (rs.next()) {
					archiveTables.add(rs.getString(1));
				}
				this.archiveTables = archiveTables;
				rs.close();
			} catch (SQLException e) {
				System.out.println(STRINGS[1]);
				e.printStackTrace();
				System.exit(-1);
			}
		}
		return this.archiveTables;
	}

	protected void setConnection(Connection conn) {
		this.conn = conn;
	}

	@Override
	public Connection getConnection() {
		return this.conn;
	}

	protected void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	public DBDialect getDialect() {
		return dialect;
	}

	public void setDialect(DBDialect dialect) {
		this.dialect = dialect;
	}

	public String[] getHandledTables() {
		return handledTables;
	}

	protected void setHandledTables(String[] handledTables) {
		this.handledTables = handledTables;
	}

	public String[] getNonHandledTables() {
		return notHandledTables;
	}

	protected void setNonHandledTables(String[] notHandledTables) {
		this.notHandledTables = notHandledTables;
	}

	public Map<String, List<String>> getTableReferenceeMap() {
		if (tableReferenceeMap == null) {
			tableReferenceeMap = new LinkedHashMap<String, List<String>>();
		}
		return tableReferenceeMap;
	}

	public Map<String, Set<String>> getTableReferenceeFKMap() {
		if (tableReferenceeFKMap == null) {
			tableReferenceeFKMap = new LinkedHashMap<String, Set<String>>();
		}
		return tableReferenceeFKMap;
	}
}

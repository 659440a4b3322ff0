/*
 * Builds an ordered list of SQL statements for an Oracle schema. It stores the connection, an
 * OracleDialect and the table arrays, gathers the tables through the inherited reference map and
 * makes one truncate per table, then maps constraint names to the tables that own them. The result
 * runs: statements from one constraint template, a fixed statement, the truncates, then statements
 * from a second constraint template. Any SQLException prints a message and ends the process.
 */
package com.mitebex.apex.contextswitch.generator.truncate;

import com.mitebex.apex.contextswitch.dialect.OracleDialect;
import com.mitebex.apex.contextswitch.generator.AbstractGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OracleTruncationStatementsGenerator extends AbstractTruncationStatementsGenerator implements TruncationStatementsGenerator {

	private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode(""), decode(""),
	    decode(""), decode("") };

	/*
	 * XOR-decodes an encoded string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 103;
				break;
			case 1:
				mask = 12;
				break;
			case 2:
				mask = 12;
				break;
			case 3:
				mask = 101;
				break;
			default:
				mask = 108;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * The setters must run first, because addAllTablesToMap reads the connection, dialect and
	 * table arrays. The inherited maps are never cleared, so calling this again on the same
	 * instance reuses entries found earlier.
	 */
	@Override
	public List<String> generateTruncationStatements(Connection conn, String[] hTables,
	    String[] nhTables, String schemaId) {
		setConnection(conn);
		setDialect(new OracleDialect(schemaId));
		setNonHandledTables(nhTables);
		setHandledTables(hTables);

		List<String> truncateStatements = buildTruncationStatements(addAllTablesToMap());
		Map<String, List<String>> fkMap = buildFKMap();

		Collection<String> leadingFkStatements = buildForeignKeysSQL(STRINGS[3], fkMap);
		Collection<String> trailingFkStatements = buildForeignKeysSQL(STRINGS[2],
		    fkMap);
		List<String> aggregate = new ArrayList<String>();

		if (leadingFkStatements.size() > 0) {
			aggregate.addAll(leadingFkStatements);
		}

		aggregate.add(STRINGS[4]);

		if (truncateStatements.size() > 0) {
			aggregate.addAll(truncateStatements);
		}

		if (trailingFkStatements.size() > 0) {
			aggregate.addAll(trailingFkStatements);
		}
		// When the static toggle is set, each call inverts AbstractGenerator.z, so an even number
		// of calls leaves it as it was.
		if (AbstractTruncationStatementsGenerator.toggle) {
			AbstractGenerator.z = !AbstractGenerator.z;
		}
		return aggregate;
	}

	protected Map<String, List<String>> buildFKMap() {

		// This fills the inherited FK map that the loops below read; without it they would see
		// only what earlier calls left there.
		findAffectedForeignKeys();

		Map<String, List<String>> tableFKMap;
		try {
			tableFKMap = new LinkedHashMap<String, List<String>>();
			for (String table : getTableReferenceeFKMap().keySet()) {
				for (String referencing : getTableReferenceeFKMap().get(table)) {
					PreparedStatement psQuery = getConnection().prepareStatement(STRINGS[5]);
					psQuery.setString(1, referencing);
					psQuery.execute();
					ResultSet rs = psQuery.getResultSet();
					String constraint_name = "";
					List<String> owners = new ArrayList<String>();
					// Each row appends the current value to its constraint's list. For example,
					// rows C1 for A and then C1 for B give C1 -> [A, B]. Null or empty names build
					// a list that is never stored.
					while (rs.next()) {
						constraint_name = rs.getString(1);
						owners = tableFKMap.get(constraint_name);
						if (owners == null) {
							owners = new ArrayList<String>();
						}
						owners.add(referencing);
						if (constraint_name != null && constraint_name.length() > 0) {
							tableFKMap.put(constraint_name, owners);
						}
					}
					rs.close();
					psQuery.close();
				}
			}
		} catch (SQLException e) {
			System.out.println(STRINGS[6]);
			e.printStackTrace();
			System.exit(-1);
			return null;
		}

		return tableFKMap;
	}

	/**
	 * Each constraint and owner pair yields one statement, in the map's insertion order, so the
	 * leading and trailing lists come out in the same order.
	 */
	protected Collection<String> buildForeignKeysSQL(String statement, Map<String, List<String>> fkMap) {

		List<String> fkSQL = new ArrayList<String>();
		for (String constraint : fkMap.keySet()) {
			for (String table : fkMap.get(constraint)) {
				fkSQL.add(statement.replace(STRINGS[1], constraint).replace(STRINGS[0], table));
			}
		}

		return fkSQL;
	}
}

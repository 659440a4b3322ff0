/*
 * Produces the ordered list of statements that empties a set of tables while keeping their foreign
 * keys intact. generateTruncationStatements first stores the connection, a SQLServerDialect and
 * both table arrays in inherited state. It then builds the truncation statements and asks
 * buildForeignKeys for every key that touches those tables. Each key gets its columns from
 * findColumnsForForeignKey and is turned into drop and create SQL. Any SQLException ends the
 * process.
 */
package com.mitebex.apex.contextswitch.generator.truncate;

import com.mitebex.apex.contextswitch.dialect.SQLServerDialect;
import com.mitebex.apex.contextswitch.generator.ForeignKey;
import com.mitebex.apex.contextswitch.generator.SimpleForeignKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLServerTruncationStatementsGenerator extends AbstractTruncationStatementsGenerator
		implements TruncationStatementsGenerator {
	/**
	 * Text table built once at class load: index 0 goes between drops and truncations, 1 and 4 are
	 * the column and key queries, 2 and 3 are error messages.
	 */
	private static final String[] STRINGS;

	static {
		String[] encoded = { "", "", "", "", "" };
		String[] strings = new String[encoded.length];

		// each string is XOR-encoded with a repeating 5-char key
		for (int i = 0; i < encoded.length; i++) {
			char[] word = encoded[i].toCharArray();
			for (int j = 0; j < word.length; j++) {
				int key;
				switch (j % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 123;
					break;
				default:
					key = 84;
					break;
				}
				word[j] = (char) (word[j] ^ key);
			}
			strings[i] = new String(word).intern();
		}
		STRINGS = strings;
	}

	@Override
	public List<String> generateTruncationStatements(Connection conn, String[] relationshipTables,
			String[] nonHandleRelationshipTables, String datadictVersion) {
		// These setters must run first, because addAllTablesToMap, findAffectedForeignKeys and
		// getDialect read the state they set.
		setConnection(conn);
		setDialect(new SQLServerDialect(datadictVersion));
		setNonHandledTables(nonHandleRelationshipTables);
		setHandledTables(relationshipTables);

		//STEP 1 : build truncation statements
		List<String> currentTableList = new ArrayList<String>(addAllTablesToMap());
		List<String> truncatestatements = buildTruncationStatements(currentTableList);

		//STEP 2 : build foreign keys
		Collection<ForeignKey> foreignKeys = buildForeignKeys();

		//STEP 3 : build drop/create statements
		Collection<String> dropStatements = buildDropForeignKeysSQL(foreignKeys);
		Collection<String> createStatements = buildCreateForeignKeysSQL(foreignKeys);

		//STEP 4 add them in our truncation statements
		List<String> result = new ArrayList<String>();
		// Drops come before the truncations so no referencing key blocks them, and creates come
		// last to restore the keys; STRINGS[0] is added even when there are no keys.
		if (dropStatements.size() > 0) {
			result.addAll(dropStatements);
		}
		result.add(STRINGS[0]);
		if (truncatestatements.size() > 0) result.addAll(truncatestatements);
		if (createStatements.size() > 0) result.addAll(createStatements);

		return result;
	}

	/**
	 * Runs findAffectedForeignKeys to fill the referenced-table map, then queries each key's local
	 * table and delete rule, and flattens the result grouped by local table.
	 */
	protected Collection<ForeignKey> buildForeignKeys() {
		//-----------------------------------
		//STEP 1 : Find all FKs for each table
		//-----------------------------------
		findAffectedForeignKeys();

		//BUILD FK TABLES
		Map<String, List<ForeignKey>> foreignKeyTables = new LinkedHashMap<String, List<ForeignKey>>();
		try {
			ForeignKey foreignKey;
			// Map keys are referenced table names; each set holds key names, and each name is
			// bound as the query parameter.
			for (String referencedTableName : getTableReferenceeFKMap().keySet()) {
				Set<String> keys = getTableReferenceeFKMap().get(referencedTableName);
				for (String tableLocalName : keys) {
					//find the table that has the FK...
					String SQL = STRINGS[4];
					PreparedStatement preparedStatement = getConnection().prepareStatement(SQL);
					preparedStatement.setString(1, tableLocalName);
					preparedStatement.execute();
					ResultSet resultSet = preparedStatement.getResultSet();

					// Stays empty when the query returns no rows, so that key name adds no entry
					// below.
					String localTableName = "";
					List<ForeignKey> fks = new ArrayList<ForeignKey>();
					while (resultSet.next()) {
						localTableName = resultSet.getString(1);
						String onDelete = resultSet.getString(2);

						foreignKey = new SimpleForeignKey();
						foreignKey.setName(tableLocalName);
						foreignKey.setReferencedTableName(referencedTableName);
						foreignKey.setLocalTableName(localTableName);
						foreignKey.setOnDelete(onDelete.replace("", " "));

						findColumnsForForeignKey(foreignKey);

						// Looked up per row so that rows for a local table already seen join its
						// existing list; the list is stored after the loop under the last row's
						// table name.
						fks = foreignKeyTables.get(foreignKey.getLocalTableName());
						if (fks == null) {
							fks = new ArrayList<ForeignKey>();
						}
						fks.add(foreignKey);
					}

					if (localTableName != null && localTableName.length() > 0) {
						foreignKeyTables.put(localTableName, fks);
					}
					resultSet.close();
					preparedStatement.close();
				}
			}
		} catch (SQLException e) {
			// A failure here exits with status -1 instead of returning partial results.
			System.out.println(STRINGS[3]);
			e.printStackTrace();
			System.exit(-1);
		}

		//BUILD FK
		Collection<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();
		// LinkedHashMap keeps first-insertion order, so the flattened keys stay grouped by local
		// table in that order.
		for (String table : foreignKeyTables.keySet()) {
			List<ForeignKey> keys = foreignKeyTables.get(table);
			for (ForeignKey foreignKey : keys) {
				foreignKeys.add(foreignKey);
			}
		}

		return foreignKeys;
	}

	/**
	 * Binds the key name into the STRINGS[1] query and reads column 1 as the local column and
	 * column 2 as the referenced column, so index i of both lists forms one pair.
	 */
	protected void findColumnsForForeignKey(ForeignKey foreignKey) {
		try {
			String SQLforeignKeyColumns = STRINGS[1];
			PreparedStatement preparedStatement = getConnection().prepareStatement(SQLforeignKeyColumns);
			preparedStatement.setString(1, foreignKey.getName());
			preparedStatement.execute();
			ResultSet resultSet = preparedStatement.getResultSet();

			List<String> fkLocalColumns = new ArrayList<String>();
			List<String> fkForeignColumns = new ArrayList<String>();

			while (resultSet.next()) {
				String localColumn = resultSet.getString(1);
				String refColumn = resultSet.getString(2);

				fkLocalColumns.add(localColumn);
				fkForeignColumns.add(refColumn);

			}
			// Both lists are set even when no rows came back, leaving them empty.
			foreignKey.setLocalColumns(fkLocalColumns);
			foreignKey.setReferencedColumns(fkForeignColumns);

			resultSet.close();
			preparedStatement.close();

		} catch (SQLException e) {
			System.out.println(STRINGS[2] + foreignKey.getName());
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * One dialect-specific statement per key, in the collection's order.
	 */
	protected Collection<String> buildDropForeignKeysSQL(Collection<ForeignKey> foreignKeys) {
		List<String> dropStatements = new ArrayList<String>();
		for (ForeignKey foreignKey : foreignKeys) {
			String dropSQL = foreignKey.getDropSQL(getDialect());
			dropStatements.add(dropSQL);
		}
		return dropStatements;
	}

	/**
	 * Uses the same key order as the drops, so each dropped key is recreated.
	 */
	protected Collection<String> buildCreateForeignKeysSQL(Collection<ForeignKey> foreignKeys) {
		List<String> createStatements = new ArrayList<String>();
		for (ForeignKey foreignKey : foreignKeys) {
			String createSQL = foreignKey.getCreateSQL(getDialect());
			createStatements.add(createSQL);
		}
		return createStatements;
	}
}

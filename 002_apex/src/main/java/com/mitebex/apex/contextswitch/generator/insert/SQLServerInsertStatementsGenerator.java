/*
 * Generates INSERT statement text for every row of one SQL Server table. generateInsertStatements
 * stores the connection, table name and a SQLServerDialect in inherited state, and if the
 * inherited buildSelectStatement succeeds, buildInsertStatements runs that select and renders each
 * row into a statement. When hasIdentity finds a row for the table, the statements are bracketed
 * by an opening and a closing statement made from templates filled with the table name. Any
 * SQLException prints a message and stack trace and ends the process.
 */
package com.mitebex.apex.contextswitch.generator.insert;

import com.mitebex.apex.contextswitch.dialect.SQLServerDialect;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Subclass of InsertStatementsGenerator that is responsible for generating Insert statements as
 * they apply to SQLServer compatible databases.
 * 
 */
public class SQLServerInsertStatementsGenerator extends AbstractInsertStatementsGenerator implements
		InsertStatementsGenerator {

	@Override
	public List<String> generateInsertStatements(Connection connection, String tableName) {
		// The setters must run first, because buildSelectStatement and the later helpers read the
		// connection, table name and dialect from inherited state.
		setConnection(connection);
		setTableName(tableName);
		setDialect(new SQLServerDialect());
		List<String> insertStatements = new ArrayList<String>();

		// If the select cannot be built, an empty list is returned.
		if (buildSelectStatement()) {
			insertStatements = buildInsertStatements();
			return insertStatements;
		}

		return insertStatements;
	}

	/**
	 * Executes the select statement obtained earlier from the configured connection. For each row
	 * returned an Insert statement is generated and added to the list.
	 * 
	 * @return
	 */
	private List<String> buildInsertStatements() {
		List<String> insertStatements = new ArrayList<String>();
		// STRINGS[1] is replaced literally by the table name in both templates.
		String openingStatement = STRINGS[3].replace(STRINGS[1], getTableName());
		String closingStatement = STRINGS[0].replace(STRINGS[1], getTableName());
		boolean hasIdentity = hasIdentity();
		if (hasIdentity) {
			// Added before any row so that it precedes every insert.
			insertStatements.add(openingStatement);
		}

		try {
			Statement statement = getConnection().createStatement();
			statement.execute(getSelectSQL());
			ResultSet resultSet = statement.getResultSet();
			while (resultSet.next()) {
				StringBuilder builder = new StringBuilder();
				builder = appendInsertPrefix(builder, getTableName(), getColumns());
				// Values are appended in the key-set order of the column type map, so the column
				// list from getColumns must follow that same order for values to line up.
				Object[] columnNames = getColumnTypeMap().keySet().toArray();

				for (int i = 0; i < columnNames.length; i++) {
					String columnName = (String) columnNames[i];
					Object objectValue = resultSet.getObject(columnName);
					if (objectValue != null) {
						if (objectValue instanceof BigDecimal) {
							BigDecimal bigDecimalValue = (BigDecimal) objectValue;
							builder.append(toSQLValue(bigDecimalValue));
						} else if (objectValue instanceof Timestamp) {
							Timestamp timestampValue = (Timestamp) objectValue;
							builder.append(toSQLValue(timestampValue));
						} else if (objectValue instanceof Clob) {
							Clob clob = (Clob) objectValue;
							appendClobValue(builder, columnName, clob.getCharacterStream());
						} else {
							String objectString = objectValue.toString();
							builder.append(toSQLValue(objectString));
						}

					} else {
						// SQL NULL is written as the dialect's null literal rather than as a
						// quoted value.
						builder.append(getDialect().getNull());
					}

					// The delimiter is written only between values, so three columns get two
					// delimiters.
					if (i < (columnNames.length - 1)) {
						builder.append(getDialect().getValuesDelimiter());
					}

				}
				builder = appendInsertSuffix(builder);
				insertStatements.add(builder.toString());
			}
			resultSet.close();
			statement.close();
		} catch (SQLException e) {
			System.out.println(STRINGS[2] + getSelectSQL());
			e.printStackTrace();
			System.exit(-1);
		}
		if (hasIdentity) {
			// A size of one means only the opening statement was added and no rows came back, so
			// the list is emptied rather than returning an unmatched opening.
			if (insertStatements.size() == 1) {
				insertStatements = new ArrayList<String>();
			} else {
				insertStatements.add(closingStatement);
			}
		}
		return insertStatements;
	}

	/**
	 * Checks whether the target table has an identity column.
	 * 
	 * @return
	 */
	protected boolean hasIdentity() {
		try {
			// The table name is the query's single parameter; any returned row counts as an
			// identity column.
			PreparedStatement hasIdentityStatement = getConnection().prepareStatement(STRINGS[4]);
			hasIdentityStatement.setString(1, getTableName());
			hasIdentityStatement.execute();
			ResultSet result = hasIdentityStatement.getResultSet();
			if (result.next()) {
				return true;
			}
		} catch (SQLException e) {
			System.out.println(STRINGS[5] + getTableName());
			e.printStackTrace();
			System.exit(-1);
		}
		return false;
	}

	/**
	 * Converts Timestamp values to a string with quotes around them.
	 * 
	 * @param sqlServerTimestampObject
	 * @return
	 * @throws SQLException
	 */
	protected String toSQLValue(Timestamp sqlServerTimestampObject) throws SQLException {
		StringBuilder builder = new StringBuilder();
		// The timestamp's toString form is quoted unchanged.
		builder.append(wrapInQuotes(sqlServerTimestampObject.toString()));
		return builder.toString();
	}

	/**
	 * Templates, the table-name placeholder and message prefixes used above, looked up by index
	 * and filled once by the static block below.
	 */
	private static final String[] STRINGS;

	static {
		String[] encoded = new String[] { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each character is XORed with a key that cycles every five positions
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			do {
				int key;
				switch (position % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 100;
					break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			} while (position < chars.length);
			// Interned so that equal decoded strings share one instance.
			decoded[index] = new String(chars).intern();
		}
		STRINGS = decoded;
	}
}

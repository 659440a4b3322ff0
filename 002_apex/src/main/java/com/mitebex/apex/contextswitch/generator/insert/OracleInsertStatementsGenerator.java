package com.mitebex.apex.contextswitch.generator.insert;

import com.mitebex.apex.contextswitch.dialect.OracleDialect;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.CLOB;
import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;

/**
 * 
 * Subclass of InsertStatementsGenerator that is responsible for generating Insert statements as
 * they apply to Oracle compatible databases.
 * 
 */
public class OracleInsertStatementsGenerator extends AbstractInsertStatementsGenerator implements
		InsertStatementsGenerator {

	@Override
	public List<String> generateInsertStatements(Connection connection, String tableName) {
		setConnection(connection);
		setTableName(tableName);
		setDialect(new OracleDialect());
		List<String> insertStatements = new ArrayList<String>();

		if (buildSelectStatement()) {
			insertStatements = buildInsertStatements();
			if (sequenceExists(connection, tableName)) {
				insertStatements.add(generateDropSequence(tableName));
				insertStatements.add(generateCreateSequence(connection, tableName));
			}
			if (insertStatements.size() > 0) {
				insertStatements.add(STRINGS[9]);
				return insertStatements;
			}
		}

		return insertStatements;
	}

	/**
	 * Checks whether a sequence exists for the target table.
	 * 
	 * @param connection
	 * @param tableName
	 * @return
	 */
	protected boolean sequenceExists(Connection connection, String tableName) {
		String sequenceName = getSequenceName(tableName);
		try {
			PreparedStatement sequenceStatement = connection.prepareStatement(STRINGS[12]);
			sequenceStatement.setString(1, sequenceName);
			sequenceStatement.execute();
			ResultSet resultSet = sequenceStatement.getResultSet();
			boolean exists = resultSet.next();
			sequenceStatement.close();
			resultSet.close();
			return exists;
		} catch (SQLException e) {
			System.out.println(STRINGS[11] + tableName);
			e.printStackTrace();
			System.exit(-1);
		}
		return false;
	}

	/**
	 * Generates a DROP sequence statement on the target table.
	 * 
	 * @param tableName
	 * @return
	 */
	protected String generateDropSequence(String tableName) {
		String sequenceName = getSequenceName(tableName);
		return STRINGS[8].replaceAll(STRINGS[6], sequenceName);
	}

	/**
	 * Queries the database to generate a CREATE sequence statement on the target table. Returns
	 * null if the query yields no row.
	 * 
	 * @param connection DB connection
	 * @param tableName Target table for insert
	 * @return String of the SQL to generate the sequence
	 */
	protected String generateCreateSequence(Connection connection, String tableName) {
		String sequenceName = getSequenceName(tableName);
		String createSequenceStatement = null;
		String sequenceQuery = STRINGS[5].replaceAll(STRINGS[6], sequenceName);
		try {
			PreparedStatement sequenceStatement = getConnection().prepareStatement(
					sequenceQuery);
			sequenceStatement.setString(1, sequenceName);
			sequenceStatement.execute();
			ResultSet resultSet = sequenceStatement.getResultSet();
			if (resultSet.next()) {
				createSequenceStatement = resultSet.getString(1);
			}
			resultSet.close();
			sequenceStatement.close();
		} catch (SQLException e) {
			System.out.println(STRINGS[4] + tableName);
			e.printStackTrace();
			System.exit(-1);
			return null;
		}
		return createSequenceStatement;
	}

	/**
	 * Builds the sequence name for the target table.
	 * 
	 * @param tableName
	 * @return
	 */
	protected String getSequenceName(String tableName) {
		return tableName + STRINGS[7];
	}

	/**
	 * Executes the select statement obtained earlier from the configured connection. For each row
	 * returned an insert statement is generated and added to the list.
	 * 
	 * @return
	 */
	private List<String> buildInsertStatements() {
		List<String> insertStatements = new ArrayList<String>();
		try {
			Statement statement = getConnection().createStatement();
			statement.execute(getSelectSQL());
			ResultSet resultSet = statement.getResultSet();
			while (resultSet.next()) {
				StringBuilder builder = new StringBuilder();
				builder = appendInsertPrefix(builder, getTableName(), getColumns());
				Object[] columnNames = getColumnTypeMap().keySet().toArray();

				for (int i = 0; i < columnNames.length; i++) {
					String columnName = (String) columnNames[i];
					Object objectValue = resultSet.getObject(columnName);
					if (objectValue != null) {
						if (objectValue instanceof BigDecimal) {
							BigDecimal bigDecimalValue = (BigDecimal) objectValue;
							builder.append(toSQLValue(bigDecimalValue));
						} else if (objectValue instanceof TIMESTAMP) {
							TIMESTAMP timestampValue = (TIMESTAMP) objectValue;
							builder.append(toSQLValue(timestampValue));
						} else if (objectValue instanceof Date) {
							DATE oracleDate = new DATE(resultSet.getBytes(columnName));
							builder.append(toSQLValue(oracleDate));
						} else if (objectValue instanceof CLOB) {
							CLOB clob = (CLOB) objectValue;
							appendClobValue(builder, columnName, clob.getCharacterStream());
						} else {
							String objectString = objectValue.toString();
							builder.append(toSQLValue(objectString));
						}

					} else {
						builder.append(getDialect().getNull());
					}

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
			System.out.println(STRINGS[0] + getSelectSQL());
			e.printStackTrace();
			System.exit(-1);
		}
		return insertStatements;
	}

	/**
	 * Converts an Oracle TIMESTAMP object into its SQL value.
	 * 
	 * @param objectValue
	 * @return
	 * @throws SQLException
	 */
	protected String toSQLValue(TIMESTAMP objectValue) throws SQLException {
		StringBuilder builder = new StringBuilder();
		builder.append(STRINGS[10]);
		builder.append(wrapInQuotes(objectValue.timestampValue().toString()));
		return builder.toString();
	}

	/**
	 * Converts an Oracle DATE object into its SQL value using the dialect's date format.
	 * 
	 * @param objectValue
	 * @return
	 * @throws SQLException
	 */
	protected String toSQLValue(DATE objectValue) throws SQLException {
		StringBuilder builder = new StringBuilder();
		builder.append(STRINGS[1]);
		builder.append(wrapInQuotes(objectValue.toText(getDialect().getDateFormat(), null)));
		builder.append(STRINGS[3]);
		builder.append(getDialect().getDateFormat());
		builder.append(STRINGS[2]);
		return builder.toString();
	}

	private static final String[] STRINGS;

	static {
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each character is XORed with a key that cycles every five positions
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			do {
				int key;
				switch (position % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 90;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 28;
					break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			} while (position < chars.length);
			decoded[index] = new String(chars).intern();
		}
		STRINGS = decoded;
	}
}

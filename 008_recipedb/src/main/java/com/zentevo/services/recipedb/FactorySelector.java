/*
 * Picks the request factory for a driver type, ignoring case. The Oracle factory's constructor may
 * throw SQLException, which is wrapped in IllegalStateException. A null or unknown type gives
 * IllegalArgumentException.
 */
package com.zentevo.services.recipedb;

import com.zentevo.services.recipedb.factories.Oracle8iRequestFactory;
import com.zentevo.services.recipedb.factories.SqlServerRequestFactory;

import java.sql.SQLException;

/**
 * Gives the request factory of a DATABASE_JDBC_DRIVER_TYPE: SQLSERVER or ORACLE.
 */
public class FactorySelector {

	public static SQLRequestFactoryInterface getFactory(String driverType) {
		if ("SQLSERVER".equalsIgnoreCase(driverType))
			return new SqlServerRequestFactory();
		try {
			if ("ORACLE".equalsIgnoreCase(driverType))
				return new Oracle8iRequestFactory();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException("No request factory for the database type " + driverType);
	}
}

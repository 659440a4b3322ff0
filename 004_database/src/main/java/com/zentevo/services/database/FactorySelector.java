/*
 * Maps a configured driver type to a new request factory; matching ignores case, so "sqlserver"
 * and "SqlServer" choose the same factory.
 */
package com.zentevo.services.database;

import com.zentevo.services.database.factories.Oracle8iRequestFactory;
import com.zentevo.services.database.factories.SqlServerRequestFactory;

/**
 * Gives the request factory of a DATABASE_JDBC_DRIVER_TYPE: SQLSERVER or ORACLE.
 */
public class FactorySelector {

	public static SQLRequestFactoryInterface getFactory(String driverType) throws Exception {
		if ("SQLSERVER".equalsIgnoreCase(driverType))
			return new SqlServerRequestFactory();
		if ("ORACLE".equalsIgnoreCase(driverType))
			return new Oracle8iRequestFactory();
		// Any other value ends here, null included, since equalsIgnoreCase returns false for a
		// null argument.
		throw new IllegalArgumentException("No request factory for the database type " + driverType);
	}
}

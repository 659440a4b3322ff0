package com.zentevo.services.database;

/**
 * Gives the database's column type for a java.sql.Types code.
 */
public interface SQLTypeFactoryInterface {

	public String getDBType(int type);
}

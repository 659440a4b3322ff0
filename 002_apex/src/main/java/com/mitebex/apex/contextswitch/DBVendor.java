package com.mitebex.apex.contextswitch;

/**
 * The database vendors the context migration utility writes scripts for.
 */
public enum DBVendor {
	ORACLE, SQLSERVER
}

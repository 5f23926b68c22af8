/*
 * Reports a database name that already exists; the cause is always null, and callers catching
 * DatabaseException also receive it.
 */
package com.dornemex.db;

/**
 * 数据库已存在
 * 
 * 
 */
public class DatabaseExistException extends DatabaseException {

	private static final long serialVersionUID = 1L;

	public DatabaseExistException(String databaseName) {
		super("数据库已存在：" + databaseName, null);
	}

}

/*
 * Checked exception carrying a message and the underlying cause for a failed database operation.
 */
package com.dornemex.db;

/**
 * 数据库操作异常
 * 
 * 
 */
public class DatabaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}

}

package com.dornemex.connector.db;

import com.dornemex.connector.support.DatabaseConnector;
import com.dornemex.db.DatabaseType;

import javax.sql.DataSource;

/**
 * MySQL/MariaDB 连接器
 * 
 *
 */
public class MySQLConnector extends DatabaseConnector {

	@Override
	protected DatabaseType getDatabaseType() {
		// Paging arguments are the page size, then the first row index.
		return DatabaseType.MYSQL;
	}

	public MySQLConnector() {
		super();
	}

	public MySQLConnector(DataSource dataSource) {
		super(dataSource);
	}

}

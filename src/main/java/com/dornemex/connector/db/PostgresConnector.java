/*
 * PostgreSQL connector: reports POSTGRES as its type, so the base class builds paging arguments as
 * page size, then first row index.
 */
package com.dornemex.connector.db;

import com.dornemex.connector.support.DatabaseConnector;
import com.dornemex.db.DatabaseType;

import javax.sql.DataSource;

public class PostgresConnector extends DatabaseConnector {

	@Override
	protected DatabaseType getDatabaseType() {
		return DatabaseType.POSTGRES;
	}

	public PostgresConnector() {
		super();
	}

	public PostgresConnector(DataSource dataSource) {
		super(dataSource);
	}

}

/*
 * SQL Server connector: reports SQLSERVER, for which the base class's paged query throws
 * UnsupportedOperationException while building paging arguments.
 */
package com.dornemex.connector.db;

import com.dornemex.connector.support.DatabaseConnector;
import com.dornemex.db.DatabaseType;

import javax.sql.DataSource;

public class SQLServerConnector extends DatabaseConnector {

	@Override
	protected DatabaseType getDatabaseType() {
		return DatabaseType.SQLSERVER;
	}

	public SQLServerConnector() {
		super();
	}

	public SQLServerConnector(DataSource dataSource) {
		super(dataSource);
	}

}

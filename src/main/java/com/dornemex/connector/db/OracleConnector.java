/*
 * Oracle connector: reports ORACLE as its type, so the base class builds paging arguments as end
 * row, then first row index.
 */
package com.dornemex.connector.db;

import com.dornemex.connector.support.DatabaseConnector;
import com.dornemex.db.DatabaseType;

import javax.sql.DataSource;

/**
 * Oracle 连接器
 * 
 *
 */
public class OracleConnector extends DatabaseConnector {

	@Override
	protected DatabaseType getDatabaseType() {
		return DatabaseType.ORACLE;
	}

	public OracleConnector() {
		super();
	}

	public OracleConnector(DataSource dataSource) {
		super(dataSource);
	}

}

/*
 * Connector for Dameng: reports DAMENG as its type, so the base class builds paging arguments as
 * end row, then first row index.
 */
package com.dornemex.connector.db;

import com.dornemex.connector.support.DatabaseConnector;
import com.dornemex.db.DatabaseType;

import javax.sql.DataSource;

/**
 * 达梦数据库连接器
 * 
 *
 */
public class DamengConnector extends DatabaseConnector {

	@Override
	protected DatabaseType getDatabaseType() {
		return DatabaseType.DAMENG;
	}

	public DamengConnector() {
		super();
	}

	public DamengConnector(DataSource dataSource) {
		super(dataSource);
	}

}

/*
 * Druid pool that derives its JDBC URL from separate host, port, type-index and database-name
 * setters. Each setter recomputes the URL through DatabaseType, so the setters may be called in
 * any order.
 */
package com.dornemex.jdbc.ds;

import com.alibaba.druid.pool.DruidDataSource;
import com.dornemex.db.DatabaseType;

/**
 * Druid 连接池：由主机、端口、数据库类型和数据库名称生成 JDBC URL
 * 
 * 
 */
public class MyDruidDataSource extends DruidDataSource {

	private static final long serialVersionUID = 1L;

	private String ip;

	private int port;

	/**
	 * The default 0 matches no type, so no URL is written until a known index is set.
	 */
	private int databaseType;

	private String databaseName;

	public void setIp(String ip) {
		this.ip = ip;
		updateUrl();
	}

	public void setPort(int port) {
		this.port = port;
		updateUrl();
	}

	public void setDatabaseType(int databaseType) {
		this.databaseType = databaseType;
		updateUrl();
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
		updateUrl();
	}

	/**
	 * 连接池在首次取连接时初始化，URL 须在此之前设置好
	 */
	private void updateUrl() {
		DatabaseType type = DatabaseType.fromTypeIndex(databaseType);
		if (type != null) {
			setUrl(type.getUrl(ip, port, databaseName));
		}
	}

}

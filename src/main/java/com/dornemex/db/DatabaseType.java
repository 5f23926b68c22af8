/*
 * Maps each supported database to a fixed numeric index and a String.format pattern that takes
 * host, port and database name, in that order.
 */
package com.dornemex.db;

/**
 * 数据库类型，及各类型的 JDBC URL 格式
 * 
 * 
 */
public enum DatabaseType {

	/**
	 * The indices are what MyDruidDataSource.setDatabaseType receives; renumbering changes which
	 * pattern a stored int selects.
	 */
	MYSQL(1, "jdbc:mysql://%s:%d/%s"),
	DERBY(2, "jdbc:derby://%s:%d/%s"),
	ORACLE(3, "jdbc:oracle:thin:@//%s:%d/%s"),
	DAMENG(4, "jdbc:dm://%s:%d/%s"),
	POSTGRES(5, "jdbc:postgresql://%s:%d/%s"),
	/**
	 * SQL Server carries the name as a property, so an empty name yields a trailing
	 * "databaseName=".
	 */
	SQLSERVER(6, "jdbc:sqlserver://%s:%d;databaseName=%s");

	private final int typeIndex;

	private final String urlFormat;

	private DatabaseType(int typeIndex, String urlFormat) {
		this.typeIndex = typeIndex;
		this.urlFormat = urlFormat;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	/**
	 * 按类型索引查找数据库类型，未知索引返回 null
	 */
	public static DatabaseType fromTypeIndex(int typeIndex) {
		for (DatabaseType type : values()) {
			if (type.typeIndex == typeIndex) {
				return type;
			}
		}
		// Also returns null for 0, the default int, and in that case MyDruidDataSource leaves the
		// URL unchanged.
		return null;
	}

	/**
	 * 生成该类型的 JDBC URL，数据库名称为空时不指定数据库（管理模式）
	 */
	public String getUrl(String host, int port, String databaseName) {
		return String.format(urlFormat, host, port, databaseName == null ? "" : databaseName);
	}

}

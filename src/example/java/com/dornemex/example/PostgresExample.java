/*
 * Runs one pass against PostgreSQL. It copies connection settings from system properties into a
 * DataSourceMeta, turns them into an Address through LocalAddress, and hands its host, port,
 * service and credentials to a PostgresConnector. After initialize it recreates a table,
 * batch-inserts five rows, prints them all, then prints page 2 of size 2 and drops the table.
 * destroy sits in the finally block, so the connector is torn down even when a step throws.
 */
package com.dornemex.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dornemex.connector.LocalAddress;
import com.dornemex.connector.db.PostgresConnector;
import com.dornemex.connector.support.DatabaseConnector;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;
import com.dornemex.jdbc.DataSourceMeta;

/**
 * 示例：连接 PostgreSQL，建表、批量写入、查询、分页，最后关闭连接池。
 * 连接参数取系统属性 db.host、db.port、db.name、db.user、db.password，默认为本机 PostgreSQL。
 */
public class PostgresExample {

	public static void main(String[] args) throws Exception {
		DataSourceMeta meta = new DataSourceMeta();
		meta.setIp(System.getProperty("db.host", "127.0.0.1"));
		// Integer.parseInt throws NumberFormatException for a non-numeric db.port, before any
		// connector is built.
		meta.setPort(Integer.parseInt(System.getProperty("db.port", "5432")));
		meta.setDatabaseName(System.getProperty("db.name", "test"));
		meta.setUsername(System.getProperty("db.user", "postgres"));
		meta.setPassword(System.getProperty("db.password", ""));
		LocalAddress address = new LocalAddress(meta);

		PostgresConnector connector = new PostgresConnector();
		connector.setUrl(address.getUrl());
		connector.setPort(address.getPort());
		connector.setServiceName(address.getService());
		Map<String, String> parameters = new HashMap<String, String>();
		// Credentials reach the connector only as entries in the parameter map, keyed by the
		// connector's option constants, not through setters.
		parameters.put(DatabaseConnector.OPTION_USER, address.getAuthentication());
		parameters.put(DatabaseConnector.OPTION_PASSWORD, address.getCertification());
		connector.setParameters(parameters);
		// initialize must come after url, port, service and parameters are set;
		// AbstractConnector.initialize refuses an empty url.
		connector.initialize();
		try {
			// Dropping first keeps a table left by an earlier failed run from making the create
			// fail.
			connector.execute("drop table if exists example_fruit");
			connector.exeCreateTable("create table example_fruit (id int primary key, name varchar(32))");
			List<Object[]> rows = new ArrayList<Object[]>();
			String[] names = { "apple", "banana", "cherry", "date", "elderberry" };
			for (int i = 0; i < names.length; i++) {
				// Ids run 1 to 5, so the later filter id > 0 matches all five rows.
				rows.add(new Object[] { i + 1, names[i] });
			}
			connector.batchUpdate("insert into example_fruit (id, name) values (?, ?)", rows);

			String sql = "select id, name from example_fruit where id > ? order by id";
			System.out.println("rows: " + connector.queryForList(sql, new Object[] { 0 }));

			// Paging state is per thread and must be set before the pager call. Page 2 of size 2
			// starts at row index (2 - 1) * 2 = 2, so it holds ids 3 and 4.
			ListPageContext.setCurrentPage(2, 2);
			GenericPager<String> page = connector.sqlSimpleQueryPager(sql, new Object[] { 0 },
					(rs, rowNum) -> rs.getInt("id") + ":" + rs.getString("name"), sql + " limit ? offset ?");
			System.out.println("page 2 of size 2 (total " + page.getTotalCount() + "): " + page.getDatas());
			connector.execute("drop table example_fruit");
		} finally {
			connector.destroy();
		}
	}

}

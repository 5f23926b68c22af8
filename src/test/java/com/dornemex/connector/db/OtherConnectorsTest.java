/*
 * Checks two things without servers for these databases. Each connector type is expected to build
 * its pool URL from the same address settings. Oracle and Dameng paging is run on an in-memory H2
 * database in Oracle mode, handed in as a shared data source, and SQL Server is expected to refuse
 * paging.
 */
package com.dornemex.connector.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

import com.alibaba.druid.pool.DruidDataSource;
import com.dornemex.connector.support.DatabaseConnector;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;

/**
 * Oracle, Dameng and SQL Server have no server here: their pool URLs are checked without connecting,
 * and their paging runs on H2 in Oracle mode, handed in as the shared data source.
 */
class OtherConnectorsTest {

	@Test
	void initializeGivesEachPoolTheUrlOfItsType() {
		// The connectors and urls arrays are paired by position, so their order must match.
		DatabaseConnector[] connectors = { new MySQLConnector(), new PostgresConnector(), new OracleConnector(), new DamengConnector(),
				new SQLServerConnector() };
		String[] urls = { "jdbc:mysql://db.local:1234/sales", "jdbc:postgresql://db.local:1234/sales", "jdbc:oracle:thin:@//db.local:1234/sales",
				"jdbc:dm://db.local:1234/sales", "jdbc:sqlserver://db.local:1234;databaseName=sales" };
		for (int i = 0; i < connectors.length; i++) {
			// Each pool is destroyed right after its URL check, so no pool outlives the loop.
			ConnectorSetup.address(connectors[i], "db.local", 1234, "sales", "user", "pass").initialize();
			assertEquals(urls[i], ((DruidDataSource) connectors[i].getDataSource()).getUrl());
			connectors[i].destroy();
		}
	}

	@Test
	void oracleAndDamengPageWithRownumOnH2() throws Exception {
		JdbcDataSource h2 = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, because each
		// new connector here opens its own. MODE=Oracle makes H2 accept the Oracle-style query.
		h2.setURL("jdbc:h2:mem:rownum;MODE=Oracle;DB_CLOSE_DELAY=-1");
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 1; i <= 25; i++) {
			rows.add(new Object[] { i });
		}
		new OracleConnector(h2).exeCreateTable("create table page_test (id int)");
		new OracleConnector(h2).execBatchUpdateForJdbc("insert into page_test values (?)", rows);
		String sql = "select id from page_test where id > ? order by id";
		// The inner query stops at rownum <= the page's upper bound and the outer query drops rows
		// with rn at or below the lower bound. Page 3 of size 10 over ids 1 to 25 is expected to
		// yield 21 to 25, the rows above 20 among the first 30.
		String pageSql = "select id from (select t.id, rownum rn from (" + sql + ") t where rownum <= ?) where rn > ?";
		ListPageContext.setCurrentPage(3, 10);
		// Both connectors wrap the same H2 source, so both see page_test and are expected to page
		// identically.
		for (DatabaseConnector connector : new DatabaseConnector[] { new OracleConnector(h2), new DamengConnector(h2) }) {
			GenericPager<Integer> pager = connector.sqlSimpleQueryPager(sql, new Object[] { 0 }, (rs, rowNum) -> rs.getInt(1), pageSql);
			assertEquals(25, pager.getTotalCount());
			assertEquals(Arrays.asList(21, 22, 23, 24, 25), pager.getDatas());
		}
		// The SQL Server connector is expected to throw rather than run the page query.
		assertThrows(UnsupportedOperationException.class,
				() -> new SQLServerConnector(h2).sqlSimpleQueryPager(sql, new Object[] { 0 }, (rs, rowNum) -> rs.getInt(1), pageSql));
		// Dropped explicitly because the database outlives the test.
		new OracleConnector(h2).execute("drop table page_test");
	}

}

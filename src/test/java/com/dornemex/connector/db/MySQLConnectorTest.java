/*
 * Runs MySQLConnector against a local server in manage mode, where no database name is given. The
 * connector is rebuilt before each test and destroyed after it. The test database is dropped at
 * both ends, so each run starts from nothing.
 */
package com.dornemex.connector.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.druid.pool.DruidDataSource;
import com.dornemex.db.DatabaseException;
import com.dornemex.db.DatabaseExistException;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;

/**
 * MySQLConnector on this machine's MariaDB, in manage mode (no database name).
 */
class MySQLConnectorTest {

	private static final String DATABASE = "dornemex_conn_test";

	private MySQLConnector connector;

	@BeforeEach
	void connectInManageMode() throws Exception {
		// A null database name leaves the URL ending at the port slash, as checked in the first
		// test.
		connector = ConnectorSetup.address(new MySQLConnector(), "127.0.0.1", 3306, null, "root", "");
		// Called before initialize, as the pool is built there.
		connector.setManageMode();
		connector.initialize();
		// Clears a database left behind by an aborted earlier run, which would otherwise make
		// exeCreateDatabase throw.
		connector.execute("drop database if exists " + DATABASE);
	}

	@AfterEach
	void dropDatabase() throws Exception {
		connector.execute("drop database if exists " + DATABASE);
		connector.destroy();
	}

	@Test
	void createDatabaseInManageModeAndRefuseExistingOrBadName() throws Exception {
		assertEquals("jdbc:mysql://127.0.0.1:3306/", ((DruidDataSource) connector.getDataSource()).getUrl());
		connector.exeCreateDatabase(DATABASE);
		// Table names carry the database prefix because the connection has no default database.
		connector.exeCreateTable("create table " + DATABASE + ".t (id int)");
		assertEquals(0, connector.queryForInt("select count(*) from " + DATABASE + ".t", null));
		// A second create of the same name is expected to raise the specific subtype. A hyphenated
		// name is expected to fail with the base DatabaseException.
		assertThrows(DatabaseExistException.class, () -> connector.exeCreateDatabase(DATABASE));
		assertThrows(DatabaseException.class, () -> connector.exeCreateDatabase("bad-name"));
	}

	@Test
	void pagerUsesLimitThenOffset() throws Exception {
		connector.exeCreateDatabase(DATABASE);
		connector.exeCreateTable("create table " + DATABASE + ".t (id int)");
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 1; i <= 7; i++) {
			rows.add(new Object[] { i });
		}
		// Positional placeholders, one Object[] per row, seven rows with ids 1 to 7.
		connector.execBatchUpdateForJdbc("insert into " + DATABASE + ".t values (?)", rows);
		String sql = "select id from " + DATABASE + ".t where id > ? order by id";
		// Page 2 of size 3 starts at index 3, so ids 4, 5 and 6; the total still counts all seven.
		ListPageContext.setCurrentPage(2, 3);
		GenericPager<Integer> pager = connector.sqlSimpleQueryPager(sql, new Object[] { 0 }, (rs, rowNum) -> rs.getInt(1), sql + " limit ? offset ?");
		assertEquals(7, pager.getTotalCount());
		assertEquals(Arrays.asList(4, 5, 6), pager.getDatas());
	}

}

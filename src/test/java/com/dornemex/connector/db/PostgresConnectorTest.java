/*
 * Exercises PostgresConnector against a local database named test. Each test gets a fresh
 * conn_test table holding rows (1, a), (2, b) and (3, c) with null scores, and the table is
 * dropped and the connector destroyed afterwards. The tests cover settings checks, invoke,
 * execute, batch writes, the query helpers, the pager, a caller-owned pool, re-initialization and
 * LocalAddress copying.
 */
package com.dornemex.connector.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

import com.alibaba.druid.pool.DruidDataSource;
import com.dornemex.connector.Address;
import com.dornemex.connector.LocalAddress;
import com.dornemex.connector.support.DatabaseConnector;
import com.dornemex.db.DatabaseException;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;
import com.dornemex.jdbc.DataSourceMeta;

class PostgresConnectorTest {

	/**
	 * Maps each row to its name column; shared by the query and pager tests.
	 */
	private static final RowMapper<String> NAME = (rs, rowNum) -> rs.getString("name");

	private PostgresConnector connector;

	/**
	 * Builds but does not initialize, so each test can alter settings first; a null database is
	 * used for the missing-settings case.
	 */
	private static PostgresConnector postgres(String database) {
		return ConnectorSetup.address(new PostgresConnector(), "127.0.0.1", 5432, database, "postgres", "");
	}

	@BeforeEach
	void createTable() throws Exception {
		connector = postgres("test");
		connector.initialize();
		connector.execute("drop table if exists conn_test");
		// Score is left null by the insert that follows; the max(score) check relies on this.
		connector.exeCreateTable("create table conn_test (id int primary key, name varchar(20), score int)");
		connector.batchUpdate("insert into conn_test (id, name) values (?, ?)",
				Arrays.asList(new Object[] { 1, "a" }, new Object[] { 2, "b" }, new Object[] { 3, "c" }));
	}

	@AfterEach
	void dropTable() throws Exception {
		connector.execute("drop table if exists conn_test");
		connector.destroy();
	}

	@Test
	void connectBuildsPoolAndRefusesMissingSettings() {
		assertEquals("jdbc:postgresql://127.0.0.1:5432/test", ((DruidDataSource) connector.getDataSource()).getUrl());
		// Initialize is expected to refuse three setups: a missing database name, an empty
		// parameter map, and a map missing only the password entry.
		assertThrows(IllegalArgumentException.class, () -> postgres(null).initialize());
		PostgresConnector noParameters = postgres("test");
		noParameters.setParameters(new HashMap<String, String>());
		assertThrows(IllegalArgumentException.class, noParameters::initialize);
		PostgresConnector noPassword = postgres("test");
		// getParameters returns the live map, so removing the entry here affects initialize.
		noPassword.getParameters().remove("password");
		assertThrows(IllegalArgumentException.class, noPassword::initialize);
	}

	@Test
	void invokeQueriesWithOrWithoutRowMapper() throws Exception {
		String sql = "select name from conn_test where id >= ? order by id";
		// Without a row mapper, invoke returns the raw row list, two rows for id >= 2. With NAME
		// it returns the names. With no parameters at all it is expected to throw
		// IllegalArgumentException.
		assertEquals(2, ((List<?>) connector.invoke(sql, new Object[] { 2 })).size());
		assertEquals(Arrays.asList("b", "c"), connector.invoke(sql, new Object[] { 2 }, NAME));
		assertThrows(IllegalArgumentException.class, () -> connector.invoke(sql));
	}

	@Test
	void executeRunsStatementsAndWrapsBadSql() throws Exception {
		connector.execute("update conn_test set score = 7 where id = 1");
		// Reads back the score written by execute to confirm the update ran.
		assertEquals(7, connector.queryForInt("select score from conn_test where id = ?", new Object[] { 1 }));
		// Both a misspelled statement and a create of an already existing table are expected to
		// surface as DatabaseException.
		assertThrows(DatabaseException.class, () -> connector.execute("updte conn_test"));
		assertThrows(DatabaseException.class, () -> connector.exeCreateTable("create table conn_test (id int)"));
	}

	@Test
	void batchWritesRowsAndRefusesNullValues() {
		// Named placeholders :id and :name are bound from each MapSqlParameterSource, one per row.
		MapSqlParameterSource first = new MapSqlParameterSource("id", 4).addValue("name", "d");
		MapSqlParameterSource second = new MapSqlParameterSource("id", 5).addValue("name", "e");
		assertEquals(1, connector.execBatchInsert("insert into conn_test (id, name) values (:id, :name)",
				new MapSqlParameterSource[] { first, second }));
		connector.execBatchUpdateForJdbc("insert into conn_test (id, name, score) values (?, ?, ?)",
				Arrays.asList(new Object[] { 6, "f", 1 }, new Object[] { 7, "g", 2 }));
		// With no row list, the update runs once over all rows. Ids 1 to 7 exist by then, so 7
		// rows get score 9.
		connector.batchUpdate("update conn_test set score = 9");
		assertEquals(7, connector.queryForInt("select count(*) from conn_test where score = ?", new Object[] { 9 }));
		// A row holding a null value is expected to be rejected with IllegalArgumentException
		// rather than inserted.
		assertThrows(IllegalArgumentException.class, () -> connector.batchUpdate("insert into conn_test (id, name) values (?, ?)",
				Arrays.<Object[]>asList(new Object[] { 8, null })));
	}

	@Test
	void queriesReturnRowsAndNumbers() {
		// queryForList returns one map per row, keyed by column name.
		assertEquals("b", connector.queryForList("select name from conn_test where id = ?", new Object[] { 2 }).get(0).get("name"));
		assertEquals(Arrays.asList("a", "b"), connector.queryForRowMapper("select name from conn_test where id < ? order by id", new Object[] { 3 }, NAME));
		// The named-parameter overload takes the mapper before the parameter source, the reverse
		// of the positional one.
		assertEquals(Arrays.asList("c"), connector.queryForRowMapper("select name from conn_test where id = :id", NAME, new MapSqlParameterSource("id", 3)));
		// max(score) over all-null scores is SQL null, which queryForInt is expected to return as
		// 0.
		assertEquals(0, connector.queryForInt("select max(score) from conn_test", null));
		// sum of ids 1 + 2 + 3 = 6.
		assertEquals(6L, connector.queryForLong("select sum(id) from conn_test", null));
		// sqlMathQuery returns the single value converted to the requested class, here Long 3.
		assertEquals(Long.valueOf(3), connector.sqlMathQuery("select max(id) from conn_test where id > ?", new Object[] { 0 }, Long.class));
		// The list bound to :ids is expanded into the in clause, so ids 1 and 3 give a and c.
		assertEquals(Arrays.asList("a", "c"), connector.sqlListObjectWhereIn("select name from conn_test where id in (:ids) order by id", NAME,
				new MapSqlParameterSource("ids", Arrays.asList(1, 3))));
	}

	@Test
	void pagerGivesTotalAndRowsOfCurrentPage() {
		connector.execBatchUpdateForJdbc("insert into conn_test (id, name) values (?, ?)",
				Arrays.asList(new Object[] { 4, "d" }, new Object[] { 5, "e" }));
		String sql = "select name from conn_test where id > ? order by id";
		// Ids 1 to 5 exist now. Page 2 of size 2 starts at index 2, so it holds c and d, and the
		// total is 5.
		ListPageContext.setCurrentPage(2, 2);
		GenericPager<String> pager = connector.sqlSimpleQueryPager(sql, new Object[] { 0 }, NAME, sql + " limit ? offset ?");
		assertEquals(5, pager.getTotalCount());
		assertEquals(Arrays.asList("c", "d"), pager.getDatas());
	}

	@Test
	void sharedDataSourceServesQueriesAndOutlivesDestroy() {
		// Wrapping a null data source is expected to be refused at construction.
		assertThrows(IllegalArgumentException.class, () -> new PostgresConnector(null));
		DruidDataSource shared = new DruidDataSource();
		shared.setUrl("jdbc:postgresql://127.0.0.1:5432/test");
		shared.setUsername("postgres");
		try {
			// The connector uses the caller's pool as is. destroy is expected to leave that pool
			// open and the connector still usable, and the finally block closes it.
			PostgresConnector sharing = new PostgresConnector(shared);
			assertEquals(3, sharing.queryForInt("select count(*) from conn_test", null));
			sharing.destroy();
			assertFalse(shared.isClosed());
			assertEquals(3, sharing.queryForLong("select count(*) from conn_test", null));
		} finally {
			shared.close();
		}
	}

	@Test
	void destroyAndReinitializeClosePoolThatInitializeBuilt() {
		PostgresConnector other = postgres("test");
		// Options are passed as strings; this one is set before initialize builds the pool.
		other.getParameters().put(DatabaseConnector.OPTION_MAX_ACTIVE, "3");
		other.initialize();
		DruidDataSource first = (DruidDataSource) other.getDataSource();
		assertEquals(3, other.queryForInt("select count(*) from conn_test", null));
		// A second initialize is expected to close the pool built by the first and build a new
		// one, so queries still succeed.
		other.initialize();
		assertTrue(first.isClosed());
		assertEquals(3, other.queryForInt("select count(*) from conn_test", null));
		other.destroy();
		// Unlike a caller-owned pool, a pool built by initialize is expected to be closed by
		// destroy.
		assertTrue(((DruidDataSource) other.getDataSource()).isClosed());
	}

	@Test
	void localAddressCopiesDataSourceMeta() {
		// LocalAddress is expected to refuse a null DataSourceMeta.
		assertThrows(IllegalArgumentException.class, () -> new LocalAddress(null));
		DataSourceMeta meta = new DataSourceMeta();
		meta.setIp("127.0.0.1");
		meta.setPort(5432);
		meta.setDatabaseName("test");
		meta.setUsername("postgres");
		meta.setPassword("secret");
		Address address = new LocalAddress(meta);
		// Field order: url from ip, then port, service from database name, authentication from
		// user name, certification from password, and using, expected true.
		assertEquals(Arrays.asList("127.0.0.1", 5432, "test", "postgres", "secret", true), Arrays.asList(address.getUrl(),
				address.getPort(), address.getService(), address.getAuthentication(), address.getCertification(), address.isUsing()));
	}

}

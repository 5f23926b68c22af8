/*
 * Runs SQL against one relational database through Spring's JdbcTemplate and
 * NamedParameterJdbcTemplate. The templates are built either from a caller's DataSource in the
 * constructor or from a Druid pool that initialize() creates from the inherited URL, port, service
 * name and user/password parameters. Subclasses supply only the DatabaseType, which sets the order
 * of the paging arguments and the pool's type index. Every query, batch and DDL helper goes
 * through the two templates, so a connector made with the no-arg constructor needs initialize()
 * before any of them. destroy() closes only a pool that initialize() built.
 */
package com.dornemex.connector.support;

import com.dornemex.connector.AbstractConnector;
import com.dornemex.db.DatabaseException;
import com.dornemex.db.DatabaseExistException;
import com.dornemex.db.DatabaseType;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;
import com.dornemex.infrastructure.utils.StringUtils;
import com.dornemex.jdbc.ds.MyDruidDataSource;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * 数据库连接器
 * 
 * 
 */
public abstract class DatabaseConnector extends AbstractConnector {

	// 数据库用户名密码
	public static final String OPTION_USER = "user";
	public static final String OPTION_PASSWORD = "password";
	/**
	 * The pool-size keys are optional and are parsed with Integer.parseInt when present.
	 */
	public static final String OPTION_MAX_ACTIVE = "maxActive";
	public static final String OPTION_MAX_IDLE = "maxIdle";
	public static final String OPTION_INIT_SIZE = "initialSize";

	// create db prefix
	public static final String SQL_CREATE_DB_PREF = "CREATE DATABASE ";
	// create db suffix
	public static final String SQL_CREATE_DB_SUF = " DEFAULT CHARSET utf8 COLLATE utf8_general_ci;";

	// JDBC
	protected JdbcTemplate jdbcTemplate = null;
	/**
	 * Both templates stay null until the DataSource constructor or initialize() sets them, and
	 * every SQL helper dereferences them directly.
	 */
	protected NamedParameterJdbcTemplate namedJdbcTemplate;

	/**
	 * 管理模式，标识不指定数据库
	 */
	private boolean manageMode = false;

	/**
	 * 共享的数据源
	 */
	private DataSource dataSource = null;

	/**
	 * initialize() 创建的连接池，由 destroy() 关闭
	 */
	private DataSource pooledDataSource = null;

	/**
	 * Leaves the templates and data source null, so initialize() has to run before any SQL helper
	 * is called.
	 */
	public DatabaseConnector() {

	}

	public DatabaseConnector(final DataSource dataSource) {
		if (dataSource == null) {
			throw new IllegalArgumentException("dataSource必须设置!");
		}
		this.dataSource = dataSource;
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	/**
	 * 返回对应数据库的 {@link DataSource}
	 * 
	 * @return
	 */
	public DataSource getDataSource() {
		// Null until a DataSource is given to the constructor or initialize() builds a pool; after
		// initialize() it is that pool.
		return dataSource;
	}

	/**
	 * 返回对应数据库的 {@link JdbcTemplate}
	 * 
	 * @return
	 */
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * 返回对应数据库的 {@link NamedParameterJdbcTemplate}
	 * 
	 * @return
	 */
	public NamedParameterJdbcTemplate getNamedJdbcTemplate() {
		return namedJdbcTemplate;
	}

	public boolean isManageMode() {
		return manageMode;
	}

	public void setManageMode() {
		this.manageMode = true;
		// Setting an empty service name lets initialize() skip its database-name check, and the
		// pool is then given an empty database name; call this before initialize().
		super.setServiceName("");
	}

	protected abstract DatabaseType getDatabaseType();

	/**
	 * 创建数据库
	 * 
	 * @param databaseName
	 * @throws DatabaseException
	 */
	public void exeCreateDatabase(String databaseName) throws DatabaseException {
		try {
			// The database name is concatenated into the statement as given, and the charset
			// suffix is added whatever getDatabaseType() returns.
			this.jdbcTemplate.execute(SQL_CREATE_DB_PREF + databaseName + SQL_CREATE_DB_SUF);
		} catch (DataAccessException ex) {
			Throwable rootCause = ex.getRootCause();
			// Only a root SQLException with error code 1007 is mapped to DatabaseExistException;
			// every other failure is wrapped in a DatabaseException.
			if (rootCause instanceof SQLException && ((SQLException) rootCause).getErrorCode() == 1007) {
				throw new DatabaseExistException(databaseName);
			} else {
				throw new DatabaseException("createDatabase异常", ex);
			}
		}
	}

	/**
	 * 根据SQL创建数据库表
	 * 
	 * @param sql
	 * @throws DatabaseException
	 */
	public void exeCreateTable(String sql) throws DatabaseException {
		try {
			this.jdbcTemplate.execute(sql);
			logger.debug("执行创建表SQL = " + sql);
		} catch (DataAccessException ex) {
			throw new DatabaseException("createTable异常", ex);
		}
	}

	// ======================= 公共方法 ============================

	/**
	 * 批量新增，返回第一条语句影响的行数.
	 * 
	 * @return 第一条语句影响的行数
	 */
	public int execBatchInsert(String sql, MapSqlParameterSource[] spsArray) {
		// Each element of spsArray binds one execution of sql, and the counts after the first are
		// dropped; an empty array gives an empty result, so res[0] throws
		// ArrayIndexOutOfBoundsException.
		int[] res = this.namedJdbcTemplate.batchUpdate(sql, spsArray);
		return res[0];
	}

	/**
	 * 批量执行更新(采用JDBC方式)
	 * @param sql
	 * @param batchArgs
	 */
	public void execBatchUpdateForJdbc(String sql, List<Object[]> batchArgs) {
		// Spring's DataAccessException propagates unwrapped here, unlike execute(), which wraps it
		// in DatabaseException.
		this.jdbcTemplate.batchUpdate(sql, batchArgs);
	}

	/**
	 * 执行一条SQL语句.
	 * 
	 * @param sql
	 * @throws DatabaseException
	 */
	public void execute(String sql) throws DatabaseException {
		try {
			this.jdbcTemplate.execute(sql);
		} catch (DataAccessException ex) {
			throw new DatabaseException("execute(sql)异常", ex);
		}
	}

	/**
	 * 返回一组结果集.
	 * <p>
	 * 
	 * <pre>
	 * sql=select * from table_xxx where column1='value1' and column2=?
	 * </pre>
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */
	public List<Map<String, Object>> queryForList(String sql, Object[] args) {
		return this.getJdbcTemplate().queryForList(sql, args);
	}

	/**
	 * 指定返回结果的类型.
	 * 
	 * @param sql
	 * @param args
	 * @param rowMapper
	 * @return
	 */
	public <T> List<T> queryForRowMapper(String sql, Object[] args, RowMapper<T> rowMapper) {
		return this.getJdbcTemplate().query(sql, args, rowMapper);
	}

	/**
	 * 指定返回结果的类型(Spring参数格式)
	 * 
	 * @param sql
	 * @param rowMapper
	 * @param paramSource
	 * @return
	 */
	public <T> List<T> queryForRowMapper(String sql, RowMapper<T> rowMapper, SqlParameterSource paramSource) {
		return this.namedJdbcTemplate.query(sql, paramSource, rowMapper);
	}

	/**
	 * 查询指定整型值.
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */
	public int queryForInt(String sql, Object[] args) {
		// queryForObject needs exactly one row: a SQL NULL is turned into 0, but zero or several
		// rows throw Spring's IncorrectResultSizeDataAccessException.
		Integer value = this.getJdbcTemplate().queryForObject(sql, Integer.class, args);
		if (value == null) {
			return 0;
		}
		return value.intValue();
	}

	/**
	 * 查询指定长整型值.
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */
	public long queryForLong(String sql, Object[] args) {
		// Same single-row rule as queryForInt; a SQL NULL becomes 0L.
		Long value = this.getJdbcTemplate().queryForObject(sql, Long.class, args);
		if (value == null) {
			return 0L;
		}
		return value.longValue();
	}

	/**
	 * 查询指定数值类型数据
	 * 
	 * @param sql
	 * @param args
	 * @param clazz
	 * @return
	 */
	public <E> E sqlMathQuery(String sql, Object[] args, Class<E> clazz) {
		// Unlike queryForInt and queryForLong, a SQL NULL comes back as null rather than 0.
		return this.jdbcTemplate.queryForObject(sql, clazz, args);
	}

	/**
	 * sql in query
	 * 
	 * @param sql
	 * @param rowMapper
	 * @param paramSource
	 * @return
	 */
	public <E> List<E> sqlListObjectWhereIn(String sql, RowMapper<E> rowMapper, SqlParameterSource paramSource) {
		// Named parameters let a collection value in paramSource expand into an IN list.
		return this.namedJdbcTemplate.query(sql, paramSource, rowMapper);
	}

	/**
	 * sqlSimpleQueryPager
	 * 
	 * @param sql
	 *            对应的sql语句
	 * @param args
	 *            对应的sql参数
	 * @param rowMapper
	 *            结果行映射
	 * @param pageSql
	 *            对应的分页sql语句
	 * @return
	 */
	public <E> GenericPager<E> sqlSimpleQueryPager(String sql, Object[] args, RowMapper<E> rowMapper, String pageSql){

		StringBuilder sqlCount = new StringBuilder();
		// Wraps the base query as a derived table so the count covers exactly the rows being
		// paged; for example, select a from x becomes select count(*) cnt from (select a from x)
		// t.
		sqlCount.append("select count(*) cnt from (").append(sql).append(") t");
		
		// args binds the placeholders of the base query inside the derived table.
		int count = jdbcTemplate.queryForObject(sqlCount.toString(), Integer.class, args);
		
		// The page index and size are read from ListPageContext rather than passed in, so they
		// reflect whatever that context holds at call time.
		final int pageIndex = ListPageContext.getCurrentPageIndex();
		final int pageSize = ListPageContext.getCurrentPageSize();
		
		GenericPager<E> pager = ListPageContext.createGenericPager(pageIndex, pageSize, count);
		
		// pageSql has to hold the base query's placeholders followed by exactly two paging
		// placeholders, which getSqlPageArgs fills in database-specific order.
		List<E> datas = jdbcTemplate.query(pageSql, rowMapper, getSqlPageArgs(args, (int)pager.getFirstRowIndexInPage(), pageSize));
		
		logger.debug(pageSql);
		
		return pager.setDatas(datas);
	}

	/**
	 * 在原查询参数后追加两个分页参数，取值按数据库类型而定
	 * 
	 * @param args
	 * @param firstRowIndex
	 * @param pageSize
	 * @return
	 */
	protected Object[] getSqlPageArgs(Object[] args, int firstRowIndex, int pageSize) {
		Object[] params = null;
		// j ends at args.length, so the two paging values fill the last two slots; with null or
		// empty args they go in slots 0 and 1.
		int j = 0;
		if (args != null && args.length != 0) {
			params = new Object[args.length + 2];
			for (; j < args.length; j++) {
				params[j] = args[j];
			}
		} else {
			params = new Object[2];
		}

		DatabaseType type = getDatabaseType();
		if (type == DatabaseType.MYSQL || type == DatabaseType.DERBY) {
			// Page size, then first row index: size 10 starting at row 20 appends 10, 20.
			params[j] = pageSize;
			params[j + 1] = firstRowIndex;
		} else if (type == DatabaseType.ORACLE || type == DatabaseType.DAMENG) {
			// End row, then first row index: size 10 starting at row 20 appends 30, 20.
			params[j] = firstRowIndex + pageSize;
			params[j + 1] = firstRowIndex;
		} else if (type == DatabaseType.POSTGRES) {
			params[j] = pageSize;
			params[j + 1] = firstRowIndex;
		} else if (type == DatabaseType.SQLSERVER) {
			// The exception is thrown before any query runs; a type not listed here leaves both
			// paging slots null.
			throw new UnsupportedOperationException("not implements setPageParameters for sqlserver.");
		}

		if (logger.isDebugEnabled()) {
			for (Object obj : params) {
				logger.debug("pager param =" + obj);
			}
		}
		return params;
	}

	// ------------------ batchUpdate ---------------------

	public void batchUpdate(String sql) {
		batchUpdate(sql, null);
	}

	/**
	 * Each list entry binds one execution, with values set at 1-based indexes in array order, so
	 * param[0] goes to index 1.
	 */
	public void batchUpdate(String sql, final List<Object[]> parameters) {
		this.jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {

			public void setValues(PreparedStatement ps, int i) throws SQLException {

				if (parameters == null) {
					return;
				}

				Object[] param = parameters.get(i);
				// A null or empty row runs that execution with nothing bound.
				if (param == null || param.length == 0) {
					return;
				}

				int paramCount = param.length;
				Object value = null;
				Class<?> valueClass = null;
				for (int j = 1; j < paramCount + 1; j++) {
					value = param[j - 1];
					// A single null value aborts the whole batch, so SQL NULLs can't be passed
					// through this method.
					if (value == null) {
						throw new IllegalArgumentException("parameter in arrays can't be null!");
					}
					valueClass = value.getClass();
					if (valueClass.isPrimitive()) {
						if (valueClass == int.class) {
							ps.setInt(j, ((Integer) value).intValue());
						} else if (valueClass == float.class) {
							ps.setFloat(j, ((Float) value).floatValue());
						} else if (valueClass == boolean.class) {
							ps.setBoolean(j, ((Boolean) value).booleanValue());
						} else if (valueClass == long.class) {
							ps.setLong(j, ((Long) value).longValue());
						} else if (valueClass == double.class) {
							ps.setDouble(j, ((Double) value).doubleValue());
						}
					} else {
						// String and the numeric and boolean wrappers use typed setters; any other
						// class goes to setObject and the driver's type mapping.
						if (valueClass == String.class) {
							ps.setString(j, value.toString());
						} else if (valueClass == Integer.class) {
							ps.setInt(j, ((Integer) value).intValue());
						} else if (valueClass == Float.class) {
							ps.setFloat(j, ((Float) value).floatValue());
						} else if (valueClass == Boolean.class) {
							ps.setBoolean(j, ((Boolean) value).booleanValue());
						} else if (valueClass == Long.class) {
							ps.setLong(j, ((Long) value).longValue());
						} else if (valueClass == Double.class) {
							ps.setDouble(j, ((Double) value).doubleValue());
						} else {
							ps.setObject(j, value);
						}
					}
				}
			}

			public int getBatchSize() {
				// A null list is a batch of one: the statement is run once with nothing bound.
				return parameters == null ? 1 : parameters.size();
			}
		});
	}

	// ======================= 实现方法 =========================

	@Override
	public Object invoke(Object... args) throws Exception {
		// args[1] must be the positional parameter array; with exactly three arguments args[2] is
		// a RowMapper and mapped objects are returned, while two or more than three return a list
		// of column maps.
		int argCount = args.length;
		if (argCount < 2) {
			throw new IllegalArgumentException("数据库查询参数缺失，至少2个：sql, args, rowMapper(option)");
		}
		if (argCount == 3) {
			return this.jdbcTemplate.query((String) args[0], (RowMapper<?>) args[2], (Object[]) args[1]);
		} else {
			return this.jdbcTemplate.queryForList((String) args[0], (Object[]) args[1]);
		}
	}

	@Override
	public void initialize() {
		// The inherited setup runs first; after it the service name is required unless
		// setManageMode() was called.
		super.initialize();

		if (!manageMode && StringUtils.isEmpty(super.getServiceName())) {
			throw new IllegalArgumentException("未提供数据库名称：serviceName");
		}
		// Both user and password must be present, and any missing one fails before a pool is
		// built.
		Map<String, String> params = super.getParameters();
		if (params.size() <= 0) {
			throw new IllegalArgumentException("未找到数据库连接参数");
		}
		String user = params.get(OPTION_USER);
		String password = params.get(OPTION_PASSWORD);
		if (user == null || password == null) {
			throw new IllegalArgumentException("未找到数据库连接参数:用户名或密码");
		}

		// Replaces any templates and data source given to the constructor, and closes a pool that
		// an earlier initialize() built once the new one has been made.
		DataSource ds = acquireDruidDataSource(params);
		destroy();
		this.jdbcTemplate = new JdbcTemplate(ds);
		this.namedJdbcTemplate = new NamedParameterJdbcTemplate(ds);
		// dataSource and pooledDataSource now name the same pool, so getDataSource() returns it
		// and destroy() will close it.
		this.dataSource = ds;
		this.pooledDataSource = ds;
	}

	/**
	 * 创建数据库连接池
	 * 
	 * @param params
	 * @return
	 */
	protected DataSource acquireDruidDataSource(Map<String, String> params) {

		// The pool's target comes from the inherited URL, port and service name, with the database
		// type passed as its numeric index.
		MyDruidDataSource druidDataSource = new MyDruidDataSource();
		druidDataSource.setIp(this.getUrl());
		druidDataSource.setPort(this.getPort());
		druidDataSource.setDatabaseType(this.getDatabaseType().getTypeIndex());
		druidDataSource.setDatabaseName(this.getServiceName());
		druidDataSource.setUsername(params.get(OPTION_USER));
		druidDataSource.setPassword(params.get(OPTION_PASSWORD));

		// Defaults are maxActive 20 and initialSize 5 (at most maxActive); a non-numeric value
		// throws NumberFormatException.
		if (params.get(OPTION_MAX_ACTIVE) != null) {
			druidDataSource.setMaxActive(Integer.parseInt(params.get(OPTION_MAX_ACTIVE)));
		} else {
			druidDataSource.setMaxActive(20);
		}

		if (params.get(OPTION_INIT_SIZE) != null) {
			druidDataSource.setInitialSize(Integer.parseInt(params.get(OPTION_INIT_SIZE)));
		} else {
			// For example, maxActive 3 gives initialSize 3; an explicit initialSize is used as
			// given and is not capped.
			druidDataSource.setInitialSize(Math.min(5, druidDataSource.getMaxActive()));
		}
		
		// minIdle is 10, or maxActive when that is smaller.
		druidDataSource.setMinIdle(Math.min(10, druidDataSource.getMaxActive()));

		// configuration

		/** 获取连接等待超时的时间 */
		druidDataSource.setMaxWait(60000L);
		/** 配置多久进行一次检测,检测需要关闭的空闲连接,单位是毫秒 */
		druidDataSource.setTimeBetweenEvictionRunsMillis(60000L);
		/** 配置连接在池中的最小生存时间 */
		druidDataSource.setMinEvictableIdleTimeMillis(30000L);

		// Idle connections are kept between 30 s and 180 s, with eviction runs every 60 s.
		druidDataSource.setMaxEvictableIdleTimeMillis(180000L);

		// Borrow and return tests are off, so select 1 only validates connections through the
		// test-while-idle check.
		druidDataSource.setValidationQuery("select 1");
		druidDataSource.setTestWhileIdle(true);
		druidDataSource.setTestOnBorrow(false);
		druidDataSource.setTestOnReturn(false);

		/** 要启用PSCache，必须配置大于0，当大于0时， poolPreparedStatements自动触发修改为true。 */
		druidDataSource.setMaxOpenPreparedStatements(64);

		return druidDataSource;
	}

	/**
	 * After close the templates still point at the closed pool, so the connector needs another
	 * initialize() before further queries.
	 */
	@Override
	public void destroy() {
		// 共享的数据源由调用方关闭
		if (pooledDataSource instanceof MyDruidDataSource) {
			((MyDruidDataSource) pooledDataSource).close();
		}
	}

}

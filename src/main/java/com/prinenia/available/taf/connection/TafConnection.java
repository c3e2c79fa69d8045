/*
 * Wraps a driver connection to a primary host list and, for failover, an optional pre-opened
 * connection to a backup host list, and presents both as one BaseConnection. The constructor reads
 * failover and retry settings and calls getConnection. getConnection tries createMainConn, retries
 * it retryCount times with pauses of retryInterval seconds, and opens the backup through
 * createPreConnect when PRECONNECT failover is configured. Nearly every JDBC and driver method
 * then delegates to mainConn, and many pass failures to ExceptionHandler together with this
 * wrapper. Setters record their values in fields so that swapConnection, which exchanges the host
 * lists and the two connections, can replay them onto the new main connection through
 * resetConnInfo.
 */
package com.prinenia.available.taf.connection;

import com.prinenia.Driver;
import com.prinenia.KBNotification;
import com.prinenia.KBProperty;
import com.prinenia.available.entity.AvailableArray;
import com.prinenia.available.entity.AvailableBlob;
import com.prinenia.available.entity.AvailableClob;
import com.prinenia.available.entity.AvailableDatabaseMetaData;
import com.prinenia.available.entity.AvailableNClob;
import com.prinenia.available.taf.statement.TafCallableStatement;
import com.prinenia.available.taf.statement.TafPreparedStatement;
import com.prinenia.available.taf.statement.TafStatement;
import com.prinenia.available.util.ExceptionHandler;
import com.prinenia.available.util.FailoverMethod;
import com.prinenia.available.util.FailoverType;
import com.prinenia.available.util.TafLoadBalanceStrategy;
import com.prinenia.copy.CopyManager;
import com.prinenia.core.BaseConnection;
import com.prinenia.core.CachedQuery;
import com.prinenia.core.Encoding;
import com.prinenia.core.QueryExecutor;
import com.prinenia.core.ReplicationProtocol;
import com.prinenia.core.TransactionState;
import com.prinenia.core.TypeInfo;
import com.prinenia.core.Version;
import com.prinenia.fastpath.Fastpath;
import com.prinenia.jdbc.AutoSave;
import com.prinenia.jdbc.DynamicOid;
import com.prinenia.jdbc.FieldMetadata;
import com.prinenia.jdbc.KSQLSavepoint;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.jdbc.TimestampUtils;
import com.prinenia.largeobject.LargeObjectManager;
import com.prinenia.replication.KBReplicationConnection;
import com.prinenia.util.GT;
import com.prinenia.util.HostSpec;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.KBobject;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.LruCache;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.logging.Level;

/**
 * TafConnection 信息.
 * 
 *
 */
public class TafConnection implements BaseConnection {

	/**
	 * Cached auto-commit flag. getAutoCommit reads this field instead of asking mainConn, and
	 * resetConnInfo replays it only when it is false.
	 */
	private boolean _autoCommit = true;
	/**
	 * Client properties last applied. It stays null until a setClientInfo call, and resetConnInfo
	 * replays it onto a swapped-in connection only when it is non-null.
	 */
	private Properties _clientInfo;

	// 记录只读信息
	private boolean readOnly = false;

	// 记录resultSetHoldability
	private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

	// 记录transactionIsolationLevel
	private int isolationLevel = Connection.TRANSACTION_NONE;

	// 记录typemap
	protected Map<String, Class<?>> typemap;

	// 记录exec
	private Executor exec;

	// 记录networkTimeout
	private int networkTimeout;

	// 记录autoSave
	private AutoSave autoSave;

	// 记录fetchSize
	private int fetchSize;

	// 记录flushCacheOnDeallocate
	private boolean flushCacheOnDeallocate = true;

	// 记录threshold
	private int threshold = 5;

	// 记录schema
	private String schema;

	/**
	 * Empty-SQL statement that isValid creates on its first non-replication check and reuses for
	 * every later check.
	 */
	private PreparedStatement checkConnectionQuery;

	/**
	 * Set once in the constructor from whether the REPLICATION property has any value. isValid
	 * uses it to choose between IDENTIFY_SYSTEM and the empty query.
	 */
	private final boolean replicationConnection;

	/**
	 * Hosts of the current main connection. swapConnection exchanges this array with backup, so
	 * after a swap it holds the former backup hosts.
	 */
	private HostSpec[] master;

	/**
	 * Hosts that createPreConnect connects to. After a swap this array holds the former main
	 * hosts.
	 */
	private HostSpec[] backup;

	/**
	 * Database name passed to each new KbConnection and used as the path part of the URLs built by
	 * getUrl and getCurrentUrl.
	 */
	private String dbName;

	/**
	 * Connection properties layered over the caller's. createMainConn and createPreConnect write
	 * LOAD_BALANCE_HOSTS here before each connect.
	 */
	private Properties t_pros;

	/**
	 * Target of nearly every delegated call. After a failed createMainConn it holds a
	 * FakeConnection, and getConnection tests for that to decide whether every attempt failed.
	 */
	private Connection mainConn;

	/**
	 * Pre-opened connection. It is null unless createPreConnect ran, and it is a FakeConnection if
	 * that attempt failed; swapConnection exchanges it with mainConn.
	 */
	private Connection backUpConn;

	/**
	 * Parsed from FAILOVER_TYPE at construction. getConnection opens a pre-connection only when
	 * openFailover() is true for this value.
	 */
	public FailoverType failoverType;

	/**
	 * Parsed from FAILOVER_METHOD. getConnection calls createPreConnect only for PRECONNECT, and
	 * only together with an open failover type.
	 */
	public FailoverMethod failoverMethod;

	/**
	 * Number of extra attempts getConnection makes after the first createMainConn fails. Zero or
	 * less means no retry, and the first exception is rethrown unchanged.
	 */
	public int retryCount;

	/**
	 * Pause between retries, in seconds. getConnection multiplies it by 1000 for Thread.sleep, so
	 * a value of 2 gives 2000 ms.
	 */
	public int retryInterval;

	/**
	 * Read from FAILOVER_RETRIES with getIntNoCheck at construction, and public so other classes
	 * can read it.
	 */
	public int failoverRetryCount;

	/**
	 * Read from FAILOVER_DELAY at construction, in the same way as failoverRetryCount.
	 */
	public int failoverRetryInterval;

	// 负载均衡方法
	private TafLoadBalanceStrategy tafBalanceStrategy;

	/**
	 * 构造 TafConnection 对象.
	 * 
	 * @param master
	 *            主节点服务IP列表
	 * @param backup
	 *            预连接节点IP列表
	 * @param dbName
	 *            数据库名称 .
	 * @param props
	 *            连接属性
	 * @throws SQLException
	 *             - SQL异常
	 */
	public TafConnection(HostSpec[] master, HostSpec[] backup, String dbName, Properties props) throws SQLException {
		// The host arrays are kept by reference, not copied, and swapConnection later exchanges
		// them.
		this.master = master;
		this.backup = backup;
		this.dbName = dbName;
		
		// props becomes the defaults of a new Properties rather than being copied into it. Values
		// set later with set(), such as LOAD_BALANCE_HOSTS, shadow the caller's properties without
		// changing them.
		this.t_pros = new Properties(props);
		
		// Settings are read straight from the caller's props. At this point t_pros holds no values
		// of its own, so both sources give the same result.
		failoverType = FailoverType.of(KBProperty.FAILOVER_TYPE.get(props));
		failoverMethod = FailoverMethod.of(KBProperty.FAILOVER_METHOD.get(props));
		retryCount = KBProperty.RETRIES.getIntNoCheck(props);
		retryInterval = KBProperty.DELAY.getIntNoCheck(props);
		failoverRetryCount = KBProperty.FAILOVER_RETRIES.getIntNoCheck(props);
		failoverRetryInterval = KBProperty.FAILOVER_DELAY.getIntNoCheck(props);
		tafBalanceStrategy = TafLoadBalanceStrategy.of(KBProperty.TAF_LOAD_BALANCE_STRATEGY.get(props));
		
		// Any non-null REPLICATION value, whatever its content, marks this as a replication
		// connection.
		replicationConnection = (KBProperty.REPLICATION.get(t_pros) != null);
		// Connecting happens inside the constructor. A failure that outlasts all retries therefore
		// surfaces as the constructor's SQLException, and no instance is returned.
		this.getConnection();
	}

	/**
	 * 获取主实例，失败时按配置重试，并按需创建预连接
	 * 
	 * @throws SQLException
	 */
	private Connection getConnection() throws SQLException {

		// First attempt. If it succeeds, the whole retry block is skipped and control goes
		// straight to the pre-connect check.
		try {
			this.createMainConn();
		} catch (SQLException throwable) {
			// e always holds the latest failure, so the final error reports the cause from the
			// last attempt.
			SQLException e = throwable;
			int i = 0;
			// Example: retryCount 3 and retryInterval 2 give up to three more attempts. Each
			// failed attempt, including the last, is followed by a 2000 ms sleep; a success breaks
			// out before sleeping.
			while (i < this.retryCount) {
				try {
					if (KBLOGGER.isLoggable(Level.INFO)) {
						// Attempt numbers are logged starting from 1, as i + 1 of retryCount.
						KBLOGGER.log(Level.INFO, "Reconnect: {0} of {1} retry.", i + 1, this.retryCount);
					}
					this.createMainConn();
					if (KBLOGGER.isLoggable(Level.INFO)) {
						KBLOGGER.log(Level.INFO, "{0} of {1} reconnect success.", i + 1, this.retryCount);
					}
					break;
				} catch (SQLException ei) {
					e = ei;
				}

				try {
					// The pause comes after a failed attempt, so the first retry runs immediately
					// after the initial failure.
					Thread.sleep(this.retryInterval * 1000);
				} catch (InterruptedException e2) {
					if (KBLOGGER.isLoggable(Level.INFO)) {
						KBLOGGER.log(Level.INFO, "Reconnect Interval Exception is [{0}]", e2);
					}
					// An interrupt ends the retries; the flag is set again for the caller.
					Thread.currentThread().interrupt();
					break;
				}
				i++;
			}
			// createMainConn leaves a FakeConnection in mainConn after each failure. Finding one
			// here means the last attempt made failed, including the case where an interrupt
			// stopped the retries.
			if (this.mainConn instanceof FakeConnection) {
				// With retries configured, the last failure becomes the cause of a
				// CONNECTION_UNABLE_TO_CONNECT error that names the count. With no retries, the
				// original exception is rethrown as is.
				if (this.retryCount > 0) {
					throw new KSQLException(GT.tr("After {0} times, create connection still failed!", this.retryCount),
							KSQLState.CONNECTION_UNABLE_TO_CONNECT, e);
				} else {
					throw e;
				}
			}
		}

		// A pre-connection needs both an open failover type and the PRECONNECT method; a compareTo
		// result of 0 means the same enum constant. A backup failure never throws, so it cannot
		// make getConnection fail.
		if (this.failoverType.openFailover()
				&& this.failoverMethod.compareTo(FailoverMethod.PRECONNECT) == 0) {
			this.createPreConnect();
		}

		return this.mainConn;
	}

	/**
	 * 创建主实例
	 * 
	 * @throws SQLException
	 */
	public Connection createMainConn() throws SQLException {
		// Reuses an open main connection, so getMasterConnection and repeated calls open nothing
		// new while one is alive.
		if (this.mainConn != null && !this.mainConn.isClosed()) {
			return this.mainConn;
		}
		if (this.mainConn == null || this.mainConn.isClosed()) {
			Connection _con = null;
			try {
				// The random strategy turns on host load balancing in t_pros; any other strategy
				// turns it off explicitly, which overwrites a value left by an earlier call.
				if (tafBalanceStrategy.isRandom()) {
					KBProperty.LOAD_BALANCE_HOSTS.set(t_pros, true);
				} else {
					KBProperty.LOAD_BALANCE_HOSTS.set(t_pros, false);
				}

				// Connects to the whole master host list, using the user read from t_pros and a
				// URL from getUrl that carries the balance strategy.
				_con = new KbConnection(this.master, Driver.user(this.t_pros), dbName, this.t_pros, getUrl(master),
						-1, null);
				this.mainConn = _con;
			} catch (SQLException e) {
				String debugmsg = String.format("Create connection Exception: {%s}", e.getMessage());
				if (KBLOGGER.isLoggable(Level.INFO)) {
					KBLOGGER.log(Level.INFO, debugmsg);
					KBLOGGER.log(Level.INFO, e);
				}
				// A failed attempt leaves a FakeConnection in place of the previous value before
				// rethrowing, and getConnection relies on that instanceof test.
				_con = new FakeConnection();
				this.mainConn = _con;
				throw e;
			}
		}
		return this.mainConn;
	}

	/**
	 * 创建预备实例
	 */
	private void createPreConnect() {
		Connection _con = null;
		try {
			// Same load-balance setting as in createMainConn; both methods write to the shared
			// t_pros.
			if (tafBalanceStrategy.isRandom()) {
				KBProperty.LOAD_BALANCE_HOSTS.set(t_pros, true);
			} else {
				KBProperty.LOAD_BALANCE_HOSTS.set(t_pros, false);
			}
			// The backup uses the same user, database and properties as the main connection; only
			// the host list and the URL differ.
			_con = new KbConnection(this.backup, Driver.user(this.t_pros), dbName, this.t_pros, getUrl(backup),
					-1, null);
		} catch (SQLException e) {
			if (KBLOGGER.isLoggable(Level.INFO)) {
				String debugmsg = String.format("Backup {%s} connect failed!", Arrays.toString(this.backup));
				KBLOGGER.log(Level.INFO, debugmsg);
			}

			// The failure is logged but not thrown, so a missing backup never stops the main
			// connection from being returned.
			_con = new FakeConnection();
		}
		this.backUpConn = _con;
	}

	/**
	 * 切换实例
	 * 
	 * @throws SQLException
	 */
	public void swapConnection() throws SQLException {
		if (KBLOGGER.isLoggable(Level.INFO)) {
			KBLOGGER.log(Level.INFO, "Switch to preConnection...");
		}
		// Example: master [A] and backup [B] become master [B] and backup [A], so the host lists
		// stay aligned with the connections exchanged below.
		HostSpec[] swap = this.backup;
		this.backup = this.master;
		this.master = swap;

		// The old main connection becomes the backup without being closed.
		Connection conn = this.mainConn;
		this.mainConn = this.backUpConn;
		this.backUpConn = conn;
		// The recorded settings are replayed onto the new main connection. A null or
		// non-KbConnection fails resetConnInfo's instanceof test, so nothing is applied to it.
		this.resetConnInfo(this.mainConn);
	}

	/**
	 * 根据给定节点列表生成连接Url
	 */
	private String getUrl(HostSpec[] host) {
		// Arrays.toString gives "[h1, h2]" from each HostSpec's toString. The substring drops the
		// brackets and the replace removes spaces, giving "h1,h2"; an empty array gives "[]" and
		// therefore no hosts.
		String hostList = Arrays.toString(host);
		return "jdbc:kingbase8://" + hostList.substring(1, hostList.length() - 1).replace(" ", "") + "/"
				+ this.dbName + "?TAFLoadBalanceStrategy=" + KBProperty.TAF_LOAD_BALANCE_STRATEGY.get(t_pros);
	}

	/**
	 * 获取当前连接Url
	 */
	public String getCurrentUrl() throws SQLException {
		// Reports only the single host the query executor is connected to, unlike getUrl, which
		// lists every host. It requires mainConn to unwrap to KbConnection.
		String masterHost = this.mainConn.unwrap(KbConnection.class).getQueryExecutor().getHostSpec().toString();
		return "jdbc:kingbase8://" + masterHost + "/"
				+ this.dbName + "?TAFLoadBalanceStrategy=" + KBProperty.TAF_LOAD_BALANCE_STRATEGY.get(t_pros);
	}

	/**
	 * 关闭连接
	 */
	public void close() throws SQLException {

		try {
			KBLOGGER.log(Level.INFO, "tafConnection close()");
			// The main connection is closed first. An exception from it skips the backup close and
			// is only logged at SEVERE, so close never throws SQLException.
			this.mainConn.close();
			// backUpConn is null when no pre-connection was requested.
			if (this.backUpConn != null)
				this.backUpConn.close();
		} catch (SQLException e) {
			if (KBLOGGER.isLoggable(Level.SEVERE)) {
				KBLOGGER.log(Level.SEVERE, "Connection close Exception (Exception={0})", e.getMessage());
				KBLOGGER.log(Level.SEVERE, e);
			}
		}
	}

	/**
	 * 清除警报
	 */
	public void clearWarnings() throws SQLException {
		((KbConnection) this.mainConn).clearWarnings();
	}

	/**
	 * 执行提交
	 */
	public void commit() throws SQLException {
		KBLOGGER.log(Level.INFO, " commit");
		try {
			// A commit failure goes to ExceptionHandler with this wrapper and is not rethrown
			// here, so what the caller sees depends on that handler.
			this.mainConn.commit();
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
		}
	}

	/**
	 * 获取自动提交状态
	 */
	public boolean getAutoCommit() throws SQLException {
		// Answers from the cached flag with no call to the server; setAutoCommit keeps it current.
		return this._autoCommit;
	}

	/**
	 * 获取数据库名称
	 */
	public String getCatalog() throws SQLException {
		return this.mainConn.getCatalog();
	}

	/**
	 * 用于获得 KbConnection 对象的默认保持 ResultSet (游标)的 holdability
	 */
	public int getHoldability() throws SQLException {
		return this.mainConn.getHoldability();
	}

	/**
	 * 获取 KbDatabaseMetaData 对象用来搜索 KingbaseBase 自己数据库的环境和结构
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		DatabaseMetaData dbmd = this.mainConn.getMetaData();
		// The metadata is wrapped in AvailableDatabaseMetaData, with this connection passed in
		// rather than mainConn.
		return new AvailableDatabaseMetaData(dbmd, this);
	}

	/**
	 * 返回当前事务的隔离级别
	 */
	public int getTransactionIsolation() throws SQLException {
		try {
			return this.mainConn.getTransactionIsolation();
		} catch (SQLException e) {
			// After the handler returns, the original exception is rethrown, so callers get either
			// the level or an exception. Several getters below follow the same pattern.
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}

	/**
	 * 获取此连接的类型映射
	 */
	public Map getTypeMap() throws SQLException {
		return this.mainConn.getTypeMap();
	}

	/**
	 * 获取警告
	 */
	public SQLWarning getWarnings() throws SQLException {
		return this.mainConn.getWarnings();
	}

	/**
	 * 判断连接是否关闭
	 */
	public boolean isClosed() throws SQLException {
		return this.mainConn.isClosed();
	}

	/**
	 * 判断该连接是否只读模式
	 */
	public boolean isReadOnly() throws SQLException {
		return this.mainConn.isReadOnly();
	}

	/**
	 * 用于把一条使用"{xxx}" 语法包含参数占位符的SQL 变成管理系统的本地语法
	 */
	public String nativeSQL(String _sql) throws SQLException {
		return this.mainConn.nativeSQL(_sql);
	}

	/**
	 * 用于创建默认类型为 TYPE_FORWARD_ONLY 的statement 对象
	 */
	public Statement createStatement() throws SQLException {
		// Every statement factory passes this wrapper, not mainConn, to the Taf statement classes.
		return new TafStatement(this);
	}

	/**
	 * 用于创建 statement 对象
	 */
	public Statement createStatement(int _resultSetType, int _resultSetConcurrency) throws SQLException {
		return new TafStatement(this, _resultSetType, _resultSetConcurrency);
	}

	/**
	 * 用于创建一个 statement 对象来执行下面一种 ResultSet 性质
	 */
	public Statement createStatement(int _resultSetType, int _resultSetConcurrency, int _resultSetHoldability)
			throws SQLException {
		return new TafStatement(this, _resultSetType, _resultSetConcurrency, _resultSetHoldability);
	}

	/**
	 * 用于创建 CallableStatement 对象
	 */
	public CallableStatement prepareCall(String _sql) throws SQLException {
		return new TafCallableStatement(this, _sql);
	}

	/**
	 * 用于创建 CallableStatement 对象有时要求如下性质
	 */
	public CallableStatement prepareCall(String _sql, int _resultSetType, int _resultSetConcurrency)
			throws SQLException {
		return new TafCallableStatement(this, _sql, _resultSetType, _resultSetConcurrency);
	}

	/**
	 * TafCallableStatement用于创建
	 */
	public CallableStatement prepareCall(String _sql, int _resultSetType, int _resultSetConcurrency, int _resultSetHoldability) throws SQLException {
		return new TafCallableStatement(this, _sql, _resultSetType, _resultSetConcurrency, _resultSetHoldability);
	}

	/**
	 * 用于创建带有一个参数化 SQL 语句的模板（SQL 编译）可以随意通过它来执行 SQL 语句来提高效率
	 */
	public PreparedStatement prepareStatement(String _sql) throws SQLException {
		// Prepared statements are built around this wrapper in the same way as plain statements.
		return new TafPreparedStatement(this, _sql);
	}

	/**
	 * 用于创建带有一个参数化 SQL 语句的模板（SQL 编译）可以随意通过它来执行 SQL 语句来提高效率
	 */
	public PreparedStatement prepareStatement(String _sql, int autoGeneratedKeys) throws SQLException {
		return new TafPreparedStatement(this, _sql, autoGeneratedKeys);
	}

	/**
	 * 用于创建带有一个参数化 SQL 语句的模板（SQL 编译）可以随意通过它来执行 SQL 语句来提高效率
	 */
	public PreparedStatement prepareStatement(String _sql, int[] _columnIndexes) throws SQLException {
		return new TafPreparedStatement(this, _sql, _columnIndexes);
	}

	/**
	 * 用于创建带有一个参数化 SQL 语句的模板（SQL 编译）可以随意通过它来执行 SQL 语句来提高效率
	 */
	public PreparedStatement prepareStatement(String _sql, String[] _columnNames) throws SQLException {
		return new TafPreparedStatement(this, _sql, _columnNames);
	}

	/**
	 * 用于创建带有一个参数化 SQL 语句的模板（SQL 编译）可以随意通过它来执行 SQL 语句来提高效率
	 */
	public PreparedStatement prepareStatement(String _sql, int _resultSetType, int _resultSetConcurrency)
			throws SQLException {
		return new TafPreparedStatement(this, _sql, _resultSetType, _resultSetConcurrency);
	}

	/**
	 * 用于创建带有一个参数化 SQL 语句的模板（SQL 编译）可以随意通过它来执行 SQL 语句来提高效率
	 */
	public PreparedStatement prepareStatement(String _sql, int _resultSetType, int _resultSetConcurrency,
			int _resultSetHoldability) throws SQLException {
		return new TafPreparedStatement(this, _sql, _resultSetType, _resultSetConcurrency, _resultSetHoldability);
	}

	/**
	 * 删除给定 Savepoint 对象并从当前事务中移除它
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		try {
			// The underlying connection receives a clone of the savepoint. The caller's savepoint
			// is invalidated only after the release succeeds, because both calls share one try
			// block.
			this.mainConn.releaseSavepoint(((KSQLSavepoint) savepoint).clone());
			((KSQLSavepoint) savepoint).invalidate();
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
		}
	}

	/**
	 * 取消会不保存设置并结束当前交易回滚
	 */
	public void rollback() throws SQLException {
		KBLOGGER.log(Level.INFO, " rollback");
		try {
			// A rollback failure goes to ExceptionHandler without being rethrown here, the same as
			// commit.
			this.mainConn.rollback();
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
		}
	}

	/**
	 * 使事务到save point 状态前
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		KBLOGGER.log(Level.INFO, "  rollback {0}", savepoint);
		try {
			this.mainConn.rollback(savepoint);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
		}
	}

	/**
	 * 设置是否自动提交
	 */
	public void setAutoCommit(boolean _autoCommit) throws SQLException {
		KBLOGGER.log(Level.INFO, "  setAutoCommit = {0}", _autoCommit);
		// The field is updated before delegating, so getAutoCommit and resetConnInfo reflect the
		// requested value even if mainConn rejects it.
		if (this._autoCommit != _autoCommit) {
			this._autoCommit = _autoCommit;
		}
		this.mainConn.setAutoCommit(_autoCommit);
	}

	/**
	 * 设置 catalog 名称为连接配置管理系统访问的数据库名或模式
	 */
	public void setCatalog(String catalog) throws SQLException {
		this.mainConn.setCatalog(catalog);
	}

	/**
	 * 更改当前事务性的没有影响到关闭光标的地方holdability。
	 */
	public void setHoldability(int holdability) throws SQLException {
		// Recorded before delegating so a swap can replay it. CLOSE_CURSORS_AT_COMMIT is treated
		// as the default and is not replayed.
		resultSetHoldability = holdability;
		this.mainConn.setHoldability(holdability);
	}

	/**
	 * 把此数据库设置为只读模式
	 */

	public void setReadOnly(boolean readOnly) throws SQLException {
		// Recorded before delegating; resetConnInfo replays it only when it is true.
		this.readOnly = readOnly;
		try {
			this.mainConn.setReadOnly(readOnly);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
		}
	}

	/**
	 * 在当前事务中创建一个未命名的保存点，然后返回其反应的表示方式
	 */
	public Savepoint setSavepoint() throws SQLException {
		try {
			// The savepoint comes straight from mainConn; on failure the handler runs and the
			// exception is rethrown.
			return this.mainConn.setSavepoint();
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}

	/**
	 * 在当前事务中创建保存点，给它一个名称，返回一个表示
	 */
	public Savepoint setSavepoint(String name) throws SQLException {
		try {
			return this.mainConn.setSavepoint(name);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}

	/**
	 * 把事务器隔离级别设置为给定数值
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		// Recorded before delegating. resetConnInfo treats TRANSACTION_NONE as unset and skips it.
		isolationLevel = level;
		try {
			this.mainConn.setTransactionIsolation(level);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}

	/**
	 * 添加给定type name 和对应名称类别的映射此 Connection 对象类型映射
	 */
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		// The map is kept by reference, so later changes the caller makes to it are replayed at
		// the next swap.
		this.typemap = map;
		this.mainConn.setTypeMap(map);
	}

	/**
	 * Driver-specific calls are not on the Connection interface, so this delegate and those below
	 * cast mainConn to KbConnection.
	 */
	public void addWarning(SQLWarning warn) {
		((KbConnection) this.mainConn).addWarning(warn);
	}

	@Override
	public void cancelQuery() throws SQLException {
		((KbConnection) this.mainConn).cancelQuery();
	}

	@Override
	public ResultSet execSQLQuery(String s) throws SQLException {
		try {
			// Failed queries go through ExceptionHandler and are then rethrown unchanged.
			return ((KbConnection) this.mainConn).execSQLQuery(s);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}

	@Override
	public ResultSet execSQLQuery(String s, int _resultSetType, int _resultSetConcurrency) throws SQLException {
		try {
			return ((KbConnection) this.mainConn).execSQLQuery(s, _resultSetType, _resultSetConcurrency);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}

	public String getCursorName() throws SQLException {
		return ((KbConnection) this.mainConn).getCursorName();
	}

	@Override
	public Encoding getEncoding() {
        return ((KbConnection) this.mainConn).getEncoding();
	}

	public void setCursorName(String cursor) throws SQLException {
		((KbConnection) this.mainConn).setCursorName(cursor);
	}

	@Override
	public Fastpath getFastpathAPI() throws SQLException {
		return ((KbConnection) this.mainConn).getFastpathAPI();
	}

	@Override
	public QueryExecutor getQueryExecutor() {
		return ((KbConnection) this.mainConn).getQueryExecutor();
	}

	@Override
	public boolean isValid(int _timeout) throws SQLException {
		// A negative timeout is rejected. A timeout of 0 reaches setQueryTimeout, where JDBC reads
		// it as no limit.
		if (_timeout < 0) {
			throw new KSQLException(GT.tr("Invalid _timeout ({0}<0).", _timeout),
					KSQLState.INVALID_PARAMETER_VALUE);
		}

		// A closed main connection is reported invalid without contacting the server.
		if (isClosed()) {
			return false;
		}

		try {
			if (replicationConnection) {
				// Replication connections are probed with the replication command IDENTIFY_SYSTEM,
				// and try-with-resources closes the statement.
				try (Statement stmt = createStatement()) {
					stmt.execute("IDENTIFY_SYSTEM");
				}
			} else {
				if (checkConnectionQuery == null) {
					checkConnectionQuery = prepareStatement("");
				}

				// setQueryTimeout takes seconds, so _timeout is passed through unchanged.
				checkConnectionQuery.setQueryTimeout(_timeout);
				checkConnectionQuery.executeUpdate();
			}
			return true;
		} catch (SQLException e) {
			// The server answered with an aborted-transaction error, which shows the link still
			// works, so the connection counts as valid.
			if (KSQLState.IN_FAILED_SQL_TRANSACTION.getState().equals(e.getSQLState())) {
				return true;
			}

			// Any other failure is logged at WARNING and the method falls through to false.
			KBLOGGER.log(Level.WARNING, GT.tr("Validating connection."), e);
		}

		return false;
	}

	@Override
	public void setMasterConnection(Connection _conn) {
		// The cast throws ClassCastException for a non-null connection that is not a KbConnection;
		// null passes through and becomes mainConn.
		this.mainConn = (KbConnection)_conn;
	}

	@Override
	public Connection getMasterConnection() throws SQLException {
		// Not a plain getter: createMainConn reopens the connection when mainConn is null or
		// closed, and can throw.
		return this.createMainConn();
	}

    public Properties getConnectionProperties() {
        // Returns the live t_pros itself, including the load-balance override, so changes to it
        // affect the next connect.
        return this.t_pros;
    }

    @Override
    public boolean isSlave() {
        return false;
    }

    /**
     * The argument is ignored, so isSlave keeps returning false.
     */
    @Override
    public void setIsSlave(boolean isSlave) {

    }

    @Override
    public boolean isZeroResend() {
        return false;
    }

    public boolean checkDBLinkSql() {
        return false;
    }

    @Override
    public KBNotification[] getNotifications() throws SQLException {
        try {
            return ((KbConnection) this.mainConn).getNotifications();
        } catch (SQLException e) {
            ExceptionHandler.handleException(this, e);
            throw e;
        }
    }

    @Override
    public CopyManager getCopyAPI() throws SQLException {
        return ((KbConnection) this.mainConn).getCopyAPI();
    }

    @Override
    public LargeObjectManager getLargeObjectAPI() throws SQLException {
        try {
            return ((KbConnection) this.mainConn).getLargeObjectAPI();
        } catch (SQLException e) {
            ExceptionHandler.handleException(this, e);
            throw e;
        }
    }

    @Override
    public void addDataType(String type, String className) {
        ((KbConnection) this.mainConn).addDataType(type,className);
    }
    @Override
    public void addDataType(String type, Class<? extends KBobject> klass) throws SQLException {
        ((KbConnection) this.mainConn).addDataType(type,klass);
    }

    @Override
    public void setPrepareThreshold(int threshold) {
        // Recorded for replay; resetConnInfo skips the value 5.
        this.threshold = threshold;
        ((KbConnection) this.mainConn).setPrepareThreshold(threshold);
    }

    @Override
    public int getPrepareThreshold() {
        return ((KbConnection) this.mainConn).getPrepareThreshold();
    }

    @Override
    public void setDefaultFetchSize(int fetchSize) throws SQLException {
        // Recorded for replay; a fetch size of 0 is not replayed.
        this.fetchSize = fetchSize;
        ((KbConnection) this.mainConn).setDefaultFetchSize(fetchSize);
    }

    @Override
    public int getDefaultFetchSize() {
        return ((KbConnection) this.mainConn).getDefaultFetchSize();
    }

    @Override
    public int getBackendPID() {
        return ((KbConnection) this.mainConn).getBackendPID();
    }

    @Override
    public String escapeIdentifier(String identifier) throws SQLException {
        return ((KbConnection) this.mainConn).escapeIdentifier(identifier);
    }

    @Override
    public String escapeLiteral(String literal) throws SQLException {
        return ((KbConnection) this.mainConn).escapeLiteral(literal);
    }

    @Override
    public PreferQueryMode getPreferQueryMode() {
        return ((KbConnection) this.mainConn).getPreferQueryMode();
    }

    @Override
    public AutoSave getAutosave() {
        return ((KbConnection) this.mainConn).getAutosave();
    }

    @Override
    public void setAutosave(AutoSave autoSave) {
        // Recorded for replay; null is not replayed.
        this.autoSave = autoSave;
        ((KbConnection) this.mainConn).setAutosave(autoSave);
    }


	@Override
	public KBReplicationConnection getReplicationAPI() {
		return ((KbConnection) this.mainConn).getReplicationAPI();
	}

	public Clob createClob() throws SQLException {
		Clob clob = this.mainConn.createClob();
		// Clob, Blob and NClob values are wrapped with this connection, while createSQLXML and
		// createStruct return what mainConn produced.
		return new AvailableClob(clob,this);
	}
	
	public Blob createBlob() throws SQLException {
		Blob blob = this.mainConn.createBlob();
		return new AvailableBlob(blob,this);
	}
	
	public NClob createNClob() throws SQLException {
		NClob nclob = this.mainConn.createNClob();
		return new AvailableNClob(nclob,this);
	}
	
	public SQLXML createSQLXML() throws SQLException {
		return this.mainConn.createSQLXML();
	}
	
	public void setClientInfo(String name, String _value) throws SQLClientInfoException {
		try {
			this.mainConn.setClientInfo(name, _value);
		} catch (SQLClientInfoException e) {
			// If the handler throws, the original SQLClientInfoException is rethrown instead,
			// which keeps the declared exception type.
			try {
				ExceptionHandler.handleException(this, e);
			} catch (SQLException e1) {
				throw e;
			}
		}

		// 记录信息
		try {
			// The snapshot is taken after the change is applied, so a rebuilt connection gets it.
			this._clientInfo = this.mainConn.getClientInfo();
		} catch (SQLException e1) {
			// If the snapshot fails, the stack trace is printed and _clientInfo keeps its previous
			// value.
			e1.printStackTrace();
		}
	}

	/**
	 * Stores the caller's Properties object by reference before applying it, so it is recorded
	 * even if applying fails.
	 */
	public void setClientInfo(Properties propes) throws SQLClientInfoException {
		// 记录信息
		this._clientInfo = propes;

		try {
			this.mainConn.setClientInfo(propes);
		} catch (SQLClientInfoException e) {
			try {
				ExceptionHandler.handleException(this, e);
			} catch (SQLException e1) {
				throw e;
			}
		}
	}
	
	public String getClientInfo(String name) throws SQLException {
		return this.mainConn.getClientInfo(name);	
	}

	public Properties getClientInfo() throws SQLException {
		return this.mainConn.getClientInfo();
	}
	
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		try {
			Array array = this.mainConn.createArrayOf(typeName, elements);
			// Arrays are wrapped in AvailableArray with this connection, and failures are rethrown
			// after the handler runs.
			return new AvailableArray(array,this);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}
	
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return this.mainConn.createStruct(typeName, attributes);
	}
	
	public void setSchema(String schema) throws SQLException {
		// 记录schema
		this.schema = schema;

		// Recorded before delegating; resetConnInfo replays it when it is non-null.
		try {
			((KbConnection)this.mainConn).setSchema(schema);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
		}
	}

	public String getSchema() throws SQLException {
		try {
			return ((KbConnection)this.mainConn).getSchema();
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}

	public void abort(Executor exec) throws SQLException {
		((KbConnection)this.mainConn).abort(exec);
	}
	
	/**
	 * The executor and timeout are recorded together so resetConnInfo can replay both; a timeout
	 * of 0 is not replayed.
	 */
	public void setNetworkTimeout(Executor exec, int millisecs) throws SQLException {
		// 记录networkTimeout
		this.networkTimeout = millisecs;

		// 记录exec
		this.exec = exec;

		((KbConnection)this.mainConn).setNetworkTimeout(exec, millisecs);
	}
	
	public int getNetworkTimeout() throws SQLException {
		return ((KbConnection)this.mainConn).getNetworkTimeout();
	}
	
	public <T> T unwrap(Class<T> clz) throws SQLException {
		// Example: unwrap(TafConnection.class) returns this, unwrap(KbConnection.class) is passed
		// to mainConn.unwrap, and an unrelated class throws SQLException.
		if (clz.isAssignableFrom(getClass())) {
			return clz.cast(this);
		}
		if (clz.isAssignableFrom(KbConnection.class)) {
			return mainConn.unwrap(clz);
		}
		throw new SQLException("Cannot unwrap to " + clz.getName());
	}
	
	public boolean isWrapperFor(Class<?> clz) throws SQLException {
		// Only the main connection is consulted, without the check of this wrapper's own type that
		// unwrap makes.
		return this.mainConn.isWrapperFor(clz);
	}
	
	public void execSQLUpdate(String s) throws SQLException {
	    try {
			((KbConnection) this.mainConn).execSQLUpdate(s);
	    } catch (SQLException e) {
			// The update failure goes to the handler and is not rethrown here.
			ExceptionHandler.handleException(this, e);
		}
	}
	
	public ReplicationProtocol getReplicationProtocol() {
		return ((KbConnection) this.mainConn).getReplicationProtocol();
	}
	
	public Object getObject(String type, String _value, byte[] byteValue) throws SQLException {
		return ((KbConnection) this.mainConn).getObject(type,_value,byteValue);
	}

	public TypeInfo getTypeInfo() {
		return ((KbConnection) this.mainConn).getTypeInfo();
	}
	
	public boolean haveMinimumServerVersion(int version) {
		return ((KbConnection) this.mainConn).haveMinimumServerVersion(version);
	}

	public boolean haveMinimumServerVersion(Version version) {
		return ((KbConnection) this.mainConn).haveMinimumServerVersion(version);
	}

	public byte[] _encodeString(String str) throws SQLException {
		return ((KbConnection) this.mainConn)._encodeString(str);
	}

	public String escapeString(String str) throws SQLException {
		return ((KbConnection) this.mainConn).escapeString(str);
	}

	public boolean getStandardConformingStrings() {
		return ((KbConnection) this.mainConn).getStandardConformingStrings();
	}

	public TimestampUtils getTimestampUtils() {
		return ((KbConnection) this.mainConn).getTimestampUtils();
	}

	public boolean getStringVarcharFlag() {
		return ((KbConnection) this.mainConn).getStringVarcharFlag();
	}
	

	public TransactionState getTransactionState() {
		// Reads mainConn at each call, so after swapConnection it reports the new main
		// connection's state.
		return ((KbConnection) this.mainConn).getTransactionState();
	}

	public boolean binaryTransferSend(int oid) {
		return ((KbConnection) this.mainConn).binaryTransferSend(oid);
	}
	
	public boolean isColumnSanitiserDisabled() {
		return ((KbConnection) this.mainConn).isColumnSanitiserDisabled();
	}

	public void addTimerTask(TimerTask _timerTask, long milliSeconds) {
		((KbConnection) this.mainConn).addTimerTask(_timerTask, milliSeconds);
	}
	
	public void purgeTimerTasks() {
		((KbConnection) this.mainConn).purgeTimerTasks();
	}

	public LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache() {
		return ((KbConnection) this.mainConn).getFieldMetadataCache();
	}

	@Override
	public CachedQuery createQuery(String _sql, boolean escapeProcessing, boolean isParameterized,
			String... _columnNames) throws SQLException {
		return ((KbConnection) this.mainConn).createQuery(_sql, escapeProcessing, isParameterized, _columnNames);
	}

	/**
	 * Recorded for replay; only false is replayed, since true is the initial value.
	 */
	@Override
	public void setFlushCacheOnDeallocate(boolean flushCacheOnDeallocate) {
		// 记录flushCacheOnDeallocate
		this.flushCacheOnDeallocate = flushCacheOnDeallocate;

		((KbConnection) this.mainConn).setFlushCacheOnDeallocate(flushCacheOnDeallocate);
	}
	
	@Override
	public Array createArrayOf(String typeName, Object elements) throws SQLException {
		try {
			// Takes a single elements object instead of Object[] and wraps the result the same way
			// as the other createArrayOf.
			Array array = ((KbConnection) this.mainConn).createArrayOf(typeName, elements);
			return new AvailableArray(array,this);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}

	@Override
	public KBNotification[] getNotifications(int _timeoutMillis) throws SQLException {
		try {
			return ((KbConnection) this.mainConn).getNotifications(_timeoutMillis);
		} catch (SQLException e) {
			ExceptionHandler.handleException(this, e);
			throw e;
		}
	}
	
	@Override
	public Map<String, String> getParameterStatuses() {
		return ((KbConnection) this.mainConn).getParameterStatuses();
	}

	@Override
	public String getParameterStatus(String parameterName) {
		return ((KbConnection) this.mainConn).getParameterStatus(parameterName);
	}

	@Override
	public boolean hintReadOnly() {
		return ((KbConnection) this.mainConn).hintReadOnly();
	}

	@Override
	public String getCompatibleLevel() {
		return ((KbConnection) this.mainConn).getCompatibleLevel();
	}
	
	@Override
	public boolean getUnpairedComment() {
		return ((KbConnection) this.mainConn).getUnpairedComment();
	}
	

	@Override
	public boolean isDatabaseSupportRowid() {
		return ((KbConnection) this.mainConn).isDatabaseSupportRowid();
	}
	


	@Override
	public DynamicOid getDynamicOid() {
		return ((KbConnection) this.mainConn).getDynamicOid();
	}

	@Override
	public String getUsbkeypin() {
		return ((KbConnection) this.mainConn).getUsbkeypin();
	}
	
	/**
	 * 重设连接连接所有信息
	 * @param _connection
	 * @throws SQLException 
	 */
	public void resetConnInfo(Connection _connection) throws SQLException {
		
		// Anything that is not a KbConnection, including null, is skipped without error.
		if(!(_connection instanceof KbConnection)){
			return;
		}
		
		KbConnection _conn = (KbConnection)_connection;
		// clinetInfo
		if(_clientInfo != null){
			// Each setting below is replayed only when it differs from its field's initial value:
			// holdability CLOSE_CURSORS_AT_COMMIT, isolation TRANSACTION_NONE, network timeout 0,
			// fetch size 0, flush true, threshold 5, auto-commit true, read-only false; matching
			// values leave the new connection as it was opened.
			_conn.setClientInfo(_clientInfo);
		}
		// holdability
		if(this.resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT){
			_conn.setHoldability(this.resultSetHoldability);
		}
		// transactionIsolation
		if(this.isolationLevel != Connection.TRANSACTION_NONE){
			_conn.setTransactionIsolation(this.isolationLevel);;
		}
		// typemap
		if(this.typemap != null){
			_conn.setTypeMap(this.typemap);;
		}
		// networkTimeout
		if(this.networkTimeout != 0){
			// exec is replayed together with the timeout because setNetworkTimeout records both
			// fields.
			_conn.setNetworkTimeout(this.exec, this.networkTimeout);
		}
		// autoSave
		if(this.autoSave != null){
			_conn.setAutosave(this.autoSave);
		}
		// fetchSize
		if(this.fetchSize != 0){
			_conn.setDefaultFetchSize(this.fetchSize);
		}
		// flushCacheOnDeallocate
		if(this.flushCacheOnDeallocate != true){
			_conn.setFlushCacheOnDeallocate(this.flushCacheOnDeallocate);
		}
		// threshold
		if(this.threshold != 5){
			_conn.setPrepareThreshold(this.threshold);
		}
		// schema
		if(this.schema != null){
			_conn.setSchema(this.schema);
		}
		// autoCommit
		if(this._autoCommit != true){
			// Auto-commit is pushed only when it was turned off, so the new connection stays in
			// the same manual-commit mode.
			_conn.setAutoCommit(this._autoCommit);
		}
		// readOnly
		if(this.readOnly){
			// Read-only is pushed only when it was requested as true.
			_conn.setReadOnly(this.readOnly);
		}
		
	}
}

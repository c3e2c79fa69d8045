/*
 * Implements java.sql.Statement for a TafConnection by turning nearly every database call into a
 * small command object. A method that reaches the database builds an anonymous
 * TafAbstractExecuteCommand. Its execute(Statement) makes the same JDBC call on a statement t
 * supplied by executeTemplet, and the method returns whatever executeTemplet hands back. Settings
 * such as max rows, query timeout, cursor name and fetch size are only stored in inherited fields
 * here. All methods share the _isClosed flag: most call checkIsClosed_ first, and close() sets the
 * flag after the delegated close returns.
 */
package com.prinenia.available.taf.statement;

import com.prinenia.Driver;
import com.prinenia.available.taf.connection.TafConnection;
import com.prinenia.core.BaseConnection;
import com.prinenia.dispatcher.executor.command.StatmentCommand;
import com.prinenia.jdbc.KbResultSet;
import com.prinenia.util.GT;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.TraceLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * KB数据库的Statement
 */
public class TafStatement extends TafAbstractStatement implements Statement {

	/**
	 * Builds a StatmentCommand with default options and keeps it in createCommand. The connection
	 * and command are only stored, so constructing this object touches no database statement.
	 */
	public TafStatement(TafConnection _con) {
		tafConnection = _con;
		createCommand = new StatmentCommand();
	}
	
	/**
	 * Passes the result set type, concurrency and holdability to the StatmentCommand unchanged.
	 * This class does not validate the three ints.
	 */
	public TafStatement(TafConnection _con,int _resultSetType, int _resultSetConcurrency,
			int _resultSetHoldability) {
		tafConnection = _con;
		createCommand = new StatmentCommand(_resultSetType,_resultSetConcurrency,_resultSetHoldability) ;
	}
	
	public TafStatement(TafConnection _con,int _resultSetType, int _resultSetConcurrency) {
		tafConnection = _con;
		createCommand = new StatmentCommand(_resultSetType,_resultSetConcurrency);
	}
	
	/**
	 * Only close() sets this flag, and isClosed() sets it when mainStatement reports closed.
	 * Nothing in this class resets it to false.
	 */
	protected boolean _isClosed = false;
	
	/**
	 * Guard run at the start of most methods. Once _isClosed is true it throws KSQLException with
	 * OBJECT_NOT_IN_STATE, so a setter called on a closed statement fails instead of silently
	 * storing its value.
	 */
	protected void checkIsClosed_() throws SQLException {
		TraceLogger.logLineInfo(Level.ALL, "lineInfo");
		if (_isClosed) {
			TraceLogger.logLineInfo(Level.ALL, "lineInfo");
			throw new KSQLException(GT.tr("This stmt has been closed."), KSQLState.OBJECT_NOT_IN_STATE);
		}
	}
	
	/**
	 * Runs checkIsClosed_ and checkIsSelect before any command is built, so a closed statement
	 * fails without reaching executeTemplet. The command marks itself as an execute function and
	 * uses the SQL text in its function name.
	 */
	@Override
	public ResultSet executeQuery(final String _sql) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<ResultSet> ec = new TafAbstractExecuteCommand<ResultSet>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.executeQuery(" + _sql + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public ResultSet execute(Statement t) throws SQLException {
				// t.getConnection() is the connection behind t, not the TafConnection returned by
				// this class's getConnection(). That is why it can be cast to BaseConnection and
				// asked about slave and zero-resend status.
				BaseConnection _conn = (BaseConnection) t.getConnection();
				ResultSet _resultSet =t.executeQuery(_sql);
				/*If it is a slave node and an empty result set is returned, the routing is changed to the master node*/
				if (_conn.isSlave() && _conn.isZeroResend()) {
					// This cast requires t's result set to be a KbResultSet. It is reached only
					// when both connection flags are true; otherwise the result set is returned
					// untouched.
					KbResultSet brs = (KbResultSet) _resultSet;
					if (brs.getTupleCount() == 0) {
						// The result set is closed before throwing because the caller never
						// receives it. Example: on a slave connection with zero-resend on, a query
						// matching 0 tuples ends in NO_DATA instead of an empty result, while a
						// query matching 3 tuples returns normally.
						_resultSet.close();
						throw new KSQLException("_resultSet size is 0 ,try to switch to main", KSQLState.NO_DATA);
					}
				}
				return _resultSet;
			}
		};
		return executeTemplet(ec);
	}

	/**
	 * Same shape as executeQuery but without the empty-result check. The Integer from
	 * executeTemplet is unboxed with intValue().
	 */
	@Override
	public int executeUpdate(final String _sql) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Integer> ec = new TafAbstractExecuteCommand<Integer>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.executeUpdate(" + _sql + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public Integer execute(Statement t) throws SQLException {
				return t.executeUpdate(_sql);
			}
		};
		return executeTemplet(ec).intValue();
	}

	/**
	 * There is no closed check, so calling close() again still goes through executeTemplet.
	 * _isClosed is set only after executeTemplet returns. If the delegated close throws, the flag
	 * stays false and later calls are not blocked.
	 */
	@Override
	public void close() throws SQLException {
		ExecuteCommand<Object> ec = new TafAbstractExecuteCommand<Object>() {

			@Override
			public String getFunctionName() {
				return "TafStatement.close()";
			}

			@Override
			public Object execute(Statement t) throws SQLException {
				t.close();
				return null;
			}
		};
		executeTemplet(ec);
		_isClosed = true;
	}

	/**
	 * Reads the stored field without the closed check, unlike getMaxRows and the other getters
	 * below.
	 */
	@Override
	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	/**
	 * This and the following setters only store the value in a field. Nothing in this class
	 * forwards it to the statement t.
	 */
	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		checkIsClosed_();
		maxFieldSize = max;
	}

	@Override
	public int getMaxRows() throws SQLException {
		checkIsClosed_();
		return maxRows;
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		checkIsClosed_();
		maxRows = max;
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		checkIsClosed_();
		escapeProcessing = enable;
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		checkIsClosed_();
		return queryTimeout;
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		checkIsClosed_();
		queryTimeout = seconds;
	}

	/**
	 * No closed check, and no getFunctionName override, so the command's name comes from the
	 * default in TafAbstractExecuteCommand.
	 */
	@Override
	public void cancel() throws SQLException {
		ExecuteCommand<Object> ec = new TafAbstractExecuteCommand<Object>() {

			@Override
			public Object execute(Statement t) throws SQLException {
				t.cancel();
				return null;
			}
		};
		executeTemplet(ec);
	}

	/**
	 * Warnings are read from the statement t at call time; this class keeps no copy of them.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		checkIsClosed_();
		TafAbstractExecuteCommand<SQLWarning> ec = new TafAbstractExecuteCommand<SQLWarning>() {

			@Override
			public String getFunctionName() {
				return "TafStatement.getWarnings";
			}

			@Override
			public SQLWarning execute(Statement t) throws SQLException {
				return t.getWarnings();
			}

		};
		return executeTemplet(ec);
	}

	/**
	 * Unlike getWarnings, this skips the closed check and sends the clear straight to t.
	 */
	@Override
	public void clearWarnings() throws SQLException {
		ExecuteCommand<Object> ec = new TafAbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.clearWarnings";
			}

			@Override
			public Object execute(Statement t) throws SQLException {
				t.clearWarnings();
				return null;
			}
		};
		executeTemplet(ec);
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		checkIsClosed_();
		cursorName = name;
	}

	/**
	 * Returns t's result unboxed. Per the JDBC contract, true means the SQL produced a result set,
	 * which getResultSet then fetches.
	 */
	@Override
	public boolean execute(final String _sql) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Boolean> ec = new TafAbstractExecuteCommand<Boolean>() {

			@Override
			public String getFunctionName() {
				return "TafStatement.execute(" + _sql + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public Boolean execute(Statement t) throws SQLException {
				return t.execute(_sql);
			}
		};
		return executeTemplet(ec);
	}

	/**
	 * Unlike executeQuery, this applies no empty-result check on a slave connection, so an empty
	 * result set is returned as is.
	 */
	@Override
	public ResultSet getResultSet() throws SQLException {
		checkIsClosed_();
		ExecuteCommand<ResultSet> ec = new TafAbstractExecuteCommand<ResultSet>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.getResultSet()";
			}

			@Override
			public ResultSet execute(Statement t) throws SQLException {
				return t.getResultSet();
			}
		};
		return executeTemplet(ec);
	}

	/**
	 * Delegates to t each time, so the count reflects t's latest execution, not a value cached
	 * here.
	 */
	@Override
	public int getUpdateCount() throws SQLException {
		checkIsClosed_();
		ExecuteCommand<Integer> ec = new TafAbstractExecuteCommand<Integer>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.getUpdateCount()";
			}
			@Override
			public Integer execute(Statement t) throws SQLException {
				return t.getUpdateCount();
			}
		};
		return executeTemplet(ec).intValue();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		checkIsClosed_();
		ExecuteCommand<Boolean> ec = new TafAbstractExecuteCommand<Boolean>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.getMoreResults()";
			}

			@Override
			public Boolean execute(Statement t) throws SQLException {
				return t.getMoreResults();
			}
		};
		return executeTemplet(ec).booleanValue();
	}

	/**
	 * Neither fetch direction method checks for a closed statement or validates the direction
	 * value. The value stays in this object's field.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		fetchDirection = direction;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	/**
	 * fetchSizeModify records that a caller chose a size, so getFetchSize stops falling back to
	 * the connection default from then on.
	 */
	@Override
	public void setFetchSize(int rows) throws SQLException {
		checkIsClosed_();
		fetchSizeModify=true;
		fetchSize = rows;
	}

	/**
	 * Example: before any setFetchSize call this returns tafConnection.getDefaultFetchSize().
	 * After setFetchSize(0) it returns 0, even if the connection default is 50.
	 */
	@Override
	public int getFetchSize() throws SQLException {
		if(fetchSizeModify) {
			return fetchSize;
		}else {
			return tafConnection.getDefaultFetchSize();
		}
	}

	/**
	 * No closed check here or in getResultSetType and getResultSetHoldability. The int from t is
	 * boxed into Integer by the command and unboxed again on return.
	 */
	@Override
	public int getResultSetConcurrency() throws SQLException {
		TafAbstractExecuteCommand<Integer> ec = new TafAbstractExecuteCommand<Integer>() {
			@Override
			public Integer execute(Statement t) throws SQLException {
				return t.getResultSetConcurrency();
			}
		};
		return executeTemplet(ec);
	}

	@Override
	public int getResultSetType() throws SQLException {
		TafAbstractExecuteCommand<Integer> ec = new TafAbstractExecuteCommand<Integer>() {
			@Override
			public Integer execute(Statement t) throws SQLException {
				return t.getResultSetType();
			}
		};
		return executeTemplet(ec);
	}

	/**
	 * Each added SQL goes straight to t, and this class keeps no batch list of its own.
	 * checkIsSelect is not applied to batched SQL.
	 */
	@Override
	public void addBatch(final String _sql) throws SQLException {
		checkIsClosed_();
		ExecuteCommand<Object> ec = new TafAbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.addBatch(" + _sql + ")";
			}
			@Override
			public Object execute(Statement t) throws SQLException {
				t.addBatch(_sql);
				return null;
			}
		};
		executeTemplet(ec);
	}

	/**
	 * No closed check, so clearing goes to executeTemplet even after close().
	 */
	@Override
	public void clearBatch() throws SQLException {
		ExecuteCommand<Object> ec = new TafAbstractExecuteCommand<Object>() {
			@Override
			public Object execute(Statement t) throws SQLException {
				t.clearBatch();
				return null;
			}
		};
		executeTemplet(ec);
	}

	/**
	 * The update counts come back as t produced them; this class does not copy or adjust the
	 * array.
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		checkIsClosed_();
		ExecuteCommand<int[]> ec = new TafAbstractExecuteCommand<int[]>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.executeBatch()";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public int[] execute(Statement t) throws SQLException {
				return t.executeBatch();
			}
		};
		return executeTemplet(ec);
	}

	/**
	 * Returns the wrapper connection given to the constructor, without a closed check, so callers
	 * stay at the TafConnection level.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		return tafConnection;
	}

	/**
	 * current is declared final so that the anonymous command can pass it on to
	 * t.getMoreResults(current).
	 */
	@Override
	public boolean getMoreResults(final int current) throws SQLException {
		checkIsClosed_();
		ExecuteCommand<Boolean> ec = new TafAbstractExecuteCommand<Boolean>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.getMoreResults()";
			}

			@Override
			public Boolean execute(Statement t) throws SQLException {
				return t.getMoreResults(current);
			}
		};
		return executeTemplet(ec).booleanValue();
	}

	/**
	 * Generated keys are read from t, so they belong to the most recent execution routed through
	 * it.
	 */
	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		checkIsClosed_();
		ExecuteCommand<ResultSet> ec = new TafAbstractExecuteCommand<ResultSet>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.getGeneratedKeys()";
			}

			@Override
			public ResultSet execute(Statement t) throws SQLException {
				return t.getGeneratedKeys();
			}
		};
		return executeTemplet(ec);
	}

	@Override
	public int executeUpdate(final String _sql, final int autoGeneratedKeys) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);	
		ExecuteCommand<Integer> ec = new TafAbstractExecuteCommand<Integer>() {
		
			@Override
			public String getFunctionName() {
				return "TafStatement.executeUpdate(" + _sql + "," + autoGeneratedKeys + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Integer execute(Statement t) throws SQLException {
				return t.executeUpdate(_sql, autoGeneratedKeys);
			}
		};
		return executeTemplet(ec).intValue();
	}

	@Override
	public int executeUpdate(final String _sql, final int[] _columnIndexes) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Integer> ec = new TafAbstractExecuteCommand<Integer>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.executeUpdate(" + _sql + "," + _columnIndexes + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Integer execute(Statement t) throws SQLException {
				return t.executeUpdate(_sql, _columnIndexes);
			}
		};
		return executeTemplet(ec).intValue();
	}

	@Override
	public int executeUpdate(final String _sql, final String[] _columnNames) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Integer> ec = new TafAbstractExecuteCommand<Integer>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.executeUpdate(" + _sql + "," + _columnNames + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Integer execute(Statement t) throws SQLException {
				return t.executeUpdate(_sql, _columnNames);
			}
		};
		return executeTemplet(ec).intValue();
	}

	@Override
	public boolean execute(final String _sql, final int autoGeneratedKeys) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Boolean> ec = new TafAbstractExecuteCommand<Boolean>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.executeUpdate(" + _sql + "," + autoGeneratedKeys + ")";
			}
			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Boolean execute(Statement t) throws SQLException {
				return t.execute(_sql, autoGeneratedKeys);
			}
		};
		return executeTemplet(ec).booleanValue();
	}

	@Override
	public boolean execute(final String _sql, final int[] _columnIndexes) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Boolean> ec = new TafAbstractExecuteCommand<Boolean>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.execute(" + _sql + "," + _columnIndexes + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Boolean execute(Statement t) throws SQLException {
				return t.execute(_sql, _columnIndexes);
			}
		};
		return executeTemplet(ec).booleanValue();
	}

	@Override
	public boolean execute(final String _sql, final String[] _columnNames) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Boolean> ec = new TafAbstractExecuteCommand<Boolean>() {
			@Override
			public String getFunctionName() {
				return "TafStatement.execute(" + _sql + "," + _columnNames + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			@Override
			public Boolean execute(Statement t) throws SQLException {
				return t.execute(_sql, _columnNames);
			}
		};
		return executeTemplet(ec).booleanValue();
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		TafAbstractExecuteCommand<Integer> ec = new TafAbstractExecuteCommand<Integer>() {
			@Override
			public Integer execute(Statement t) throws SQLException {
				return t.getResultSetHoldability();
			}
		};
		return executeTemplet(ec);
	}

	/**
	 * Checks only this object's own class hierarchy and never asks the underlying statement.
	 * Unwrapping to any type this class is not assignable to throws SQLException.
	 */
	@Override
	public <T> T unwrap(Class<T> clz) throws SQLException {
		if (clz.isAssignableFrom(getClass())) {
			return clz.cast(this);
		} else {
			throw new SQLException("Cannot unwrap to " + clz.getName());
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> clz) throws SQLException {
		return clz.isAssignableFrom(getClass());
	}

	/**
	 * Also reports closed once mainStatement is closed, and stores that in _isClosed so later
	 * checkIsClosed_ calls throw. When mainStatement is null, the result is just the flag.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		if (_isClosed) {
			return true;
		}
		if (mainStatement != null) {
			if (mainStatement.isClosed()) {
				_isClosed = true;
			}
		}
		return _isClosed;
	}

	/**
	 * Both poolable accessors run the closed check, so reading poolable after close() throws.
	 */
	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		checkIsClosed_();
		this.poolable = poolable;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		checkIsClosed_();
		return poolable;
	}

	/**
	 * Only records the flag; nothing in this class acts on it.
	 */
	@Override
	public void closeOnCompletion() throws SQLException {
		closeOnCompletion = true;
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return closeOnCompletion;
	}

	/**
	 * The Long from executeTemplet is unboxed to long on return.
	 */
	@Override
	public long getLargeUpdateCount() throws SQLException {
		checkIsClosed_();
		TafAbstractExecuteCommand<Long> ec = new TafAbstractExecuteCommand<Long>() {
			@Override
			public Long execute(Statement t) throws SQLException {
				return t.getLargeUpdateCount();
			}
		};
		return executeTemplet(ec);
	}
	/**
	 * Both large max-rows methods always throw the exception built by Driver.notImplemented, while
	 * the int versions store maxRows.
	 */
	@Override
	public void setLargeMaxRows(long max) throws SQLException {
		throw Driver.notImplemented(getClass(), "setLargeMaxRows");
	}

	/**
	 * Returns the long counts from t's executeLargeBatch without conversion. Like executeBatch, it
	 * does not run checkIsSelect.
	 */
	@Override
	public long[] executeLargeBatch() throws SQLException {
		checkIsClosed_();
		ExecuteCommand<long[]> ec = new TafAbstractExecuteCommand<long[]>() {

			@Override
			public String getFunctionName() {
				return "TafStatement.executeLargeUpdate()";
			}
			
			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public long[] execute(Statement t) throws SQLException {
				return t.executeLargeBatch();
			}
		};
		return executeTemplet(ec);
	}

	@Override
	public long getLargeMaxRows() throws SQLException {
		throw Driver.notImplemented(getClass(), "getLargeMaxRows");
	}

	/**
	 * Same flow as executeUpdate, but the Long from executeTemplet is unboxed to long, so counts
	 * above Integer.MAX_VALUE are not truncated here.
	 */
	@Override
	public long executeLargeUpdate(final String _sql) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Long> ec = new TafAbstractExecuteCommand<Long>() {

			@Override
			public String getFunctionName() {
				return "TafStatement.executeLargeUpdate(" + _sql + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Long execute(Statement t) throws SQLException {
				return t.executeLargeUpdate(_sql);
			}

		};
		return executeTemplet(ec);
	}

	@Override
	public long executeLargeUpdate(final String _sql, final int autoGeneratedKeys) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Long> ec = new TafAbstractExecuteCommand<Long>() {

			@Override
			public String getFunctionName() {
				return "TafStatement.executeLargeUpdate(" + _sql + "," + autoGeneratedKeys + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Long execute(Statement t) throws SQLException {
				return t.executeLargeUpdate(_sql, autoGeneratedKeys);
			}

		};
		return executeTemplet(ec);
	}

	@Override
	public long executeLargeUpdate(final String _sql, final int[] _columnIndexes) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Long> ec = new TafAbstractExecuteCommand<Long>() {

			@Override
			public String getFunctionName() {
				return "TafStatement.executeLargeUpdate(" + _sql + "," + _columnIndexes + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Long execute(Statement t) throws SQLException {
				return t.executeLargeUpdate(_sql, _columnIndexes);
			}

		};
		return executeTemplet(ec);
	}

	@Override
	public long executeLargeUpdate(final String _sql, final String[] _columnNames) throws SQLException {
		checkIsClosed_();
		checkIsSelect(_sql);
		ExecuteCommand<Long> ec = new TafAbstractExecuteCommand<Long>() {

			@Override
			public String getFunctionName() {
				return "TafStatement.executeLargeUpdate(" + _sql + "," + _columnNames + ")";
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
			
			@Override
			public Long execute(Statement t) throws SQLException {
				return t.executeLargeUpdate(_sql, _columnNames);
			}

		};
		return executeTemplet(ec);
	}
}

/*
 * Wraps a JDBC statement so its calls run through executeTemplet, which adds transparent failover.
 * A command runs on a lazily created statement that first receives the wrapper's stored
 * attributes. If it fails while the TAF connection is closed and failover is enabled, the
 * connection is swapped to backup (PRECONNECT) or rebuilt. Only autocommit, non-batch SELECT work
 * is replayed, up to failoverRetryCount times, on a fresh statement that copies settings from the
 * closed one. ResultSet and metadata results are wrapped so they stay bound to the TAF connection.
 */
package com.prinenia.available.taf.statement;

import com.prinenia.available.entity.AvailableResultSet;
import com.prinenia.available.entity.AvailableResultSetMetaData;
import com.prinenia.available.taf.connection.FakeConnection;
import com.prinenia.available.taf.connection.TafConnection;
import com.prinenia.available.util.FailoverMethod;
import com.prinenia.available.util.FailoverType;
import com.prinenia.dispatcher.executor.command.StatementCreateCommand;
import com.prinenia.jdbc.KbCallableStatement;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.jdbc.KbPreparedStatement;
import com.prinenia.jdbc.KbStatement;
import com.prinenia.util.GT;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.Word;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * This wrapper class of JDBC Statement.
 * Invoke the Statement Method.
 */
public abstract class TafAbstractStatement  {

    /**
     * Set by checkIsSelect; replay after failover only happens while this is true, so the SQL must
     * be checked before execution.
     */
    private boolean isSelect = false;
    // Previous statement, kept so its settings can be copied to a new one.
    Statement record_main_stm = null;
    // Session to create TafStatement.
    protected TafConnection tafConnection;
    // Main Connection Statement.
    protected Statement mainStatement;
    // Attribute list begin.
    // Maximum largest field length. The default is 0.
    protected int maxFieldSize = 0;
    // Maximum number of rows which can be contained in a ResultSet.
    // The default is 0.
    protected int maxRows = 0;
    // Whether to process escape syntax. The default is true.
    protected boolean escapeProcessing = true;
    // The number of seconds the driver will wait for a statement to execute.
    //  The default is 0.
    protected int queryTimeout = 0;
    // The set cursor name.
    protected String cursorName;
    // The setting value of fetch direction.
    //  The default is ResultSet.FETCH_FORWARD.
    protected int fetchDirection = ResultSet.FETCH_FORWARD;
    // Whether fetchSize has been set.
    protected boolean fetchSizeModify;
    // Fetchsize setting value.
    //  The default is 0. 
    protected int fetchSize = 0;
    // Whether the statement pool is used or not.
    protected boolean poolable;
    // Automatically close the results of an SQL statement or not.
    protected boolean closeOnCompletion;
    // End List.

    StatementCreateCommand<? extends Statement> createCommand;
    /**
     * <b>description:</b> execute function template.
     * <br>
     * <b>param:</b> commond Interfaces of commands that need to be executed.
     * <br>
     * <b>return:</b> If an error occurs when the statement is executed,
     * you can choose to retry.
     */
    protected <R> R executeTemplet(ExecuteCommand<R> command) throws SQLException {
    	// r stays null until a command succeeds; it is wrapped and returned at the end or on one
    	// of the early replay returns.
    	R r = null; ;
        Statement st = null;
        if (KBLOGGER.isLoggable(Level.INFO)) {
            String debugmsg = String.format( "executeTemplet (session={%s} command={%s})",tafConnection,command.getFunctionName());
            KBLOGGER.log(Level.INFO, debugmsg);
        }
        // Start time for logExecuteTime; it is not reset on replay, so the logged time includes
        // failover and retry delays.
        AtomicLong t1 = new AtomicLong(System.currentTimeMillis());
        try {
        	// The statement is created on first use; the stored attributes are pushed onto it only
        	// for SQL-executing commands, so setters and getters run without resetting it.
        	st = getStatement();
            if(command.isExecuteFunction()) {
            	resetStatement(st);
            }
            if (KBLOGGER.isLoggable(Level.INFO) && command.isExecuteFunction()) {
                String debugmsg = String.format( "Send to session: (session={%s} url={%s} st={%s} isSelect={%s})",
                        tafConnection,tafConnection.getCurrentUrl(),st,isSelect);
                KBLOGGER.log(Level.INFO, debugmsg);
            }
            r = command.execute(st);
        } catch (SQLException e) {
            // Failover is attempted only when the connection has closed and the failover type
            // enables it; an error on a still-open connection is a plain SQL error and is rethrown
            // unchanged.
            if (!tafConnection.isClosed() || !tafConnection.failoverType.openFailover()) {
                if (KBLOGGER.isLoggable(Level.INFO)) {
                    String debugmsg = String.format( "failare execute Exception: (e.getSQLState={%s},e.getMessage={%s})",e.getSQLState(),e.getMessage());
                    KBLOGGER.log(Level.INFO, debugmsg);
                }
                throw e;
            }
            if (KBLOGGER.isLoggable(Level.INFO) && st !=null) {
            	KBLOGGER.log(Level.INFO, "Error statement url:" + ((KbConnection) st.getConnection()).getURL());
            }
            // Copied into locals because the retry loop counts retryTimes down while
            // failoverRetryCount stays intact for the log numbering.
            int retryTimes = tafConnection.failoverRetryCount;
            int retryInterval = tafConnection.failoverRetryInterval;
            if (tafConnection.failoverMethod.compareTo(FailoverMethod.PRECONNECT) == 0) {
                // With PRECONNECT the prepared backup takes over at once, so no new connection is
                // built here.
                tafConnection.swapConnection();
                if (KBLOGGER.isLoggable(Level.INFO)) {
                    KBLOGGER.log(Level.INFO, "The masterHosts and backUpHosts have been swapped.");
                }
                // Throwing here avoids reaching the retry loop with nothing to retry.
                if (tafConnection.isClosed() && retryTimes <= 0) {
                    throw new SQLException(
                            "Switched to backup connection, but the backup connection is unavailable and 'retries' is less than or equals 0.",
                            e);
                }
                if (!tafConnection.isClosed()) {
                    // SESSION failover only restores the session: the connection is usable again
                    // but the failed call is reported, not resent.
                    if (tafConnection.failoverType.compareTo(FailoverType.SESSION) == 0) {
                        throw new SQLException(
                                "Switched to backup connection, the backup connection is not closed, but the failoverType is SESSION.",
                                e);
                    }
                    if (tafConnection.failoverType.compareTo(FailoverType.SELECT) == 0) {
                        // Replay needs a read that is safe to repeat: batches, open transactions
                        // (autocommit off) and non-SELECT statements could apply changes twice or
                        // lose transaction state.
                        if (command.getFunctionName().contains("executeBatch") || 
                        		!tafConnection.getAutoCommit() || 
                                !isSelect) {
                            throw new SQLException(
                                    "Switched to backup connection, the backup connection is not closed, but the current operation cannot be reprocessed.",
                                    e);
                        } else {
                            try {
                            	// The old statement is closed and kept in record_main_stm, so
                            	// getStatement builds a new one on the swapped connection and
                            	// resetStmtInfo can copy its state.
                            	cleanStatement();
                            	st = getStatement();
                            	if(record_main_stm !=null) {
                            		resetStmtInfo(st,record_main_stm);
                            	}
                            	if (KBLOGGER.isLoggable(Level.INFO)) {
                            		String debugmsg = String.format( "Switched to backup connection, Send to session: (session={%s} url={%s} st={%s} isSelect={%s})",
                            				tafConnection,tafConnection.getCurrentUrl(),st,isSelect);
                            		KBLOGGER.log(Level.INFO, debugmsg);
                            	}
                                r = command.execute(st);
        						logExecuteTime(command, st, t1);
        						r = wrapResult(r);
        						return r;
                            } catch (SQLException ei) {
                                // A failure on an open backup connection is an SQL error, not a
                                // connection loss, so it is not retried; a closed connection with
                                // retries left falls through to the retry loop.
                                if (!tafConnection.isClosed()) {
                                    throw new SQLException(
                                            "Switched to backup connection, the backup connection is not closed, but the current operation is still failed!",
                                            ei);
                                } else {
                                    if (retryTimes <= 0) {
                                        throw new SQLException(
                                                "Switched to backup connection, but the backup connection is unavailable and 'retries' is less than or equals 0.",
                                                ei);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
            	try {
            		if(KBLOGGER.isLoggable(Level.INFO)) {
            			KBLOGGER.log(Level.INFO, "Rebuild connection to transfer failure.");
            		}
            		// Reconnect errors are only logged, because the isClosed check below decides
            		// what follows.
            		reconnect();
            		if(KBLOGGER.isLoggable(Level.INFO)) {
            			KBLOGGER.log(Level.INFO, "Reconnect successful.");
            		}
            	}
            	catch(SQLException et) {
            		if(KBLOGGER.isLoggable(Level.INFO)) {
            			KBLOGGER.log(Level.INFO, "Reconnect failed.");
            		}
            	}
                // If the rebuild failed the connection stays closed and control skips to the retry
                // loop; an open connection gets the same SESSION and SELECT rules as the
                // PRECONNECT branch.
                if (!tafConnection.isClosed() ) {
                    if (tafConnection.failoverType.compareTo(FailoverType.SESSION) == 0) {
                        throw new SQLException("Transfer failure successful, but the failoverType is SESSION.", e);
                    }
                    if (tafConnection.failoverType.compareTo(FailoverType.SELECT) == 0) {
                        if (command.getFunctionName().contains("executeBatch") || 
                        		!tafConnection.getAutoCommit() || 
                        		!isSelect) {
                            throw new SQLException(
                                    "Transfer failure successful, but the current operation cannot be reprocessed.", e);
                        } else {
                        	try {
                            	cleanStatement();
                            	st = getStatement();
                            	if(record_main_stm !=null) {
                            		resetStmtInfo(st,record_main_stm);
                            	}
                            	if (KBLOGGER.isLoggable(Level.INFO)) {
                            		String debugmsg = String.format( "Transfer failure successful, Send to session: (session={%s} url={%s} st={%s} isSelect={%s})",
                            				tafConnection,tafConnection.getCurrentUrl(),st,isSelect);
                            		KBLOGGER.log(Level.INFO, debugmsg);
                            	}
                                r = command.execute(st);
        						logExecuteTime(command, st, t1);
        						r = wrapResult(r);
        						return r;
                            } catch (SQLException ei) {
                                if (!tafConnection.isClosed()) {
                                    throw new SQLException(
                                            "Transfer failure successful, the master connection is not closed, but the current operation is still failed!",
                                            ei);
                                } else {
                                    if (retryTimes <= 0) {
                                        throw new SQLException(
                                                "Transfer failure successful, but the master connection is unavailable and 'retries' is less than or equals 0.",
                                                ei);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when the connection is still closed, when a replay failed on a closed
            // connection, or when the failover type is neither SESSION nor SELECT.
            if (retryTimes <= 0) {
                throw new SQLException("'retries' is less than or equals 0.", e);
            } else {
                boolean reconnectSuccess = false; 
                // With failoverRetryCount 3 the check passes at 3, 2 and 1, logging attempts 1, 2
                // and 3; between failed attempts it sleeps twice, and the third failure sees
                // retryTimes 0 and throws.
                while (retryTimes-- > 0) {
                    try {
                        if (tafConnection.isClosed()) {
                            if (KBLOGGER.isLoggable(Level.INFO)) {
                                KBLOGGER.log(Level.INFO, GT.tr("Rebuild connection, {0} of {1} retry.",tafConnection.failoverRetryCount-retryTimes,tafConnection.failoverRetryCount));
                            }
                            // reconnectSuccess stays true for the rest of the loop, so any later
                            // failure leaves through the else branch below instead of retrying.
                            reconnect();
                            reconnectSuccess = true;
                            if (KBLOGGER.isLoggable(Level.INFO)) {
                                KBLOGGER.log(Level.INFO, GT.tr("{0} of {1} retry success",tafConnection.failoverRetryCount-retryTimes,tafConnection.failoverRetryCount));
                            }
                        }
                        // Exceptions thrown inside this try, including this one, are caught by the
                        // catch below and rethrown wrapped in the "TAF occured error" message.
                        if (tafConnection.failoverType.compareTo(FailoverType.SESSION) == 0) {
                            throw new SQLException("Reconnect successful, but the failoverType is SESSION.", e);
                        }
                        if (!(command.getFunctionName().contains("executeBatch")) && tafConnection.getAutoCommit()
                                && isSelect) {
                        	cleanStatement();
                        	st = getStatement();
                        	if(record_main_stm !=null) {
                        		resetStmtInfo(st,record_main_stm);
                        	}
                        	if (KBLOGGER.isLoggable(Level.INFO)) {
                        		String debugmsg = String.format( "Reconnect successful, Send to session: (session={%s} url={%s} st={%s} isSelect={%s})",
                        				tafConnection,tafConnection.getCurrentUrl(),st,isSelect);
                        		KBLOGGER.log(Level.INFO, debugmsg);
                        	}
                            r = command.execute(st);
                            // break leaves the loop to the shared ending, which logs the time and
                            // wraps the result.
                            break;
                        } else {
                            throw new SQLException(
                                    "Reconnect successful, but the current operation cannot be reprocessed.", e);
                        }
                    } catch (SQLException ei) {
                        // Only a connection that is still closed with no successful reconnect is
                        // retried; any other failure ends the loop at once.
                        if (tafConnection.isClosed() && !reconnectSuccess) {
                            if (retryTimes == 0) {
                                if (KBLOGGER.isLoggable(Level.INFO)) {
                                    KBLOGGER.log(Level.INFO,
                                            "Retry maximnum times still SQLException, the first exception is [{0}], the latest exception is [{1}]",
                                            e, ei);
                                }
                                throw new SQLException(
                                        GT.tr("Retry maximnum times still SQLException, the first exception is [{0}]",
                                                e),
                                        ei);
                            } else {
                                try {
                                    if (KBLOGGER.isLoggable(Level.INFO)) {
                                        KBLOGGER.log(Level.INFO, "{0} of {1} retry encountered an exception is [{2}].",tafConnection.failoverRetryCount-retryTimes,tafConnection.failoverRetryCount,ei);
                                    }
                                    // failoverRetryInterval is in seconds, so 2 gives a 2000 ms
                                    // pause; an interrupt ends the retries.
                                    Thread.sleep(retryInterval*1000);
                                } catch (InterruptedException interruptedException) {
                                    if (KBLOGGER.isLoggable(Level.INFO)) {
                                        KBLOGGER.log(Level.INFO, "Reconnect Interval Exception is [{0}]", interruptedException);
                                    }
                                    // The interrupt flag is restored before giving up, so callers
                                    // can still see that the thread was interrupted.
                                    Thread.currentThread().interrupt();
                                    throw new SQLException(GT.tr("Reconnect interrupted, the first exception is [{0}]", e), ei);
                                }
                            }
                        } else {
                            String msg = null;
                            if (KBLOGGER.isLoggable(Level.INFO)) {
                            	String debugmsg = String.format( "TAF SQLException: (ei.getSQLState={%s}, ei.getMessage={%s}), reconnectSuccess={%s}, retryTimes={%s}",
                            			ei.getSQLState(),ei.getMessage(),reconnectSuccess,tafConnection.failoverRetryCount-retryTimes);
                           		KBLOGGER.log(Level.INFO, debugmsg);
                            }
                            msg = String.format( "TAF occured error: (reconnectSuccess={%s}, retryTimes={%s}), SQL resend failed or unable to resend.",
                            		reconnectSuccess,tafConnection.failoverRetryCount-retryTimes);
                            throw new SQLException(msg,ei);
                        }
                    }
                }
            }
        }
		// Shared ending for the first successful attempt and for a successful retry-loop replay.
		logExecuteTime(command, st, t1);
		r = wrapResult(r);
        return r;
    }

    /**
     * <b>description:</b> reconnect to main database.
     */
    private synchronized void reconnect() throws SQLException { 
        // Closes the TAF connection before creating the main connection again, then applies the
        // saved connection settings to the master connection. It is synchronized on this
        // statement, so two calls from one wrapper cannot rebuild at the same time.
        tafConnection.close();
        tafConnection.createMainConn();
        tafConnection.resetConnInfo(tafConnection.getMasterConnection());
    }
    /**
     * Logs only SQL-executing commands. For a PreparedStatement the last character of the function
     * name is replaced by the statement's string form and a closing parenthesis, so the logged SQL
     * appears inside the call.
     */
    private <R> void logExecuteTime(ExecuteCommand<R> command, Statement st, AtomicLong t1) throws SQLException {
		if(command.isExecuteFunction()) {
			// Elapsed milliseconds since executeTemplet began, including any failover work.
			AtomicLong t2 = new AtomicLong(System.currentTimeMillis() - t1.get());
			if (KBLOGGER.isLoggable(Level.INFO)) {
				if (st instanceof PreparedStatement) {
					String debugmsg = String.format( "url=[%s] BackendPID=[%s] _sql=[%s] consume time:::[%s](ms)",
							((KbConnection) st.getConnection()).getURL(),
							((KbConnection) st.getConnection()).getBackendPID(),
							command.getFunctionName().substring(0, command.getFunctionName().length() - 1) + st + ")",
							t2.get());
					KBLOGGER.log(Level.INFO, debugmsg);
					}
				else {
					String debugmsg = String.format( "url=[%s] BackendPID=[%s] _sql=[%s] consume time:::[%s](ms)",
							((KbConnection) st.getConnection()).getURL(),
							((KbConnection) st.getConnection()).getBackendPID(), 
							command.getFunctionName(), 
							t2.get());
					KBLOGGER.log(Level.INFO, debugmsg);
				}
			}
		}
    }
    /**
     * ResultSet and ResultSetMetaData results are wrapped with the TAF connection; any other
     * result, including null, is returned unchanged.
     */
    private <R> R wrapResult(R r) {
   	 if(r instanceof ResultSet) {
         ResultSet rs = (ResultSet) r;
         return (R) new AvailableResultSet(rs, tafConnection);
     }else if(r instanceof ResultSetMetaData) {
         ResultSetMetaData rsm = (ResultSetMetaData) r;
         return (R) new AvailableResultSetMetaData(rsm, tafConnection);
     }
   	return r;
    }
    /**
     * <b>description:</b> Define an interface to encapsulate commands (methods) that need to be executed.
     * This interface execute function of Statement class.
     * <br>
     * <b>param:</b> <Statement> Statement object for command execution.
     * <br>
     * @throws SQLException execution error.
     */
    protected interface ExecuteCommand<R> {
    	
        /**
         * Receives the statement chosen by executeTemplet, which after a failover is a new
         * statement on the new connection.
         */
        R execute(Statement statement) throws SQLException;

        /**
         * Used in log messages, and any name containing "executeBatch" is never replayed after
         * failover.
         */
        String getFunctionName();

        /**
         * True makes executeTemplet push the stored attributes onto the statement and log its
         * execution time.
         */
        boolean isExecuteFunction();
    }

    /**
     * Builds the statement lazily from the main connection through createCommand, which must be
     * set before the first call. A FakeConnection means there is no real main connection, so a
     * CONNECTION_DOES_NOT_EXIST error is raised instead of a statement.
     */
    public synchronized Statement getStatement() throws SQLException {
    	if (mainStatement == null) {
        	Connection _conn = tafConnection.createMainConn();
        	if(_conn instanceof FakeConnection) {
        		throw new KSQLException("Master _connection is FakeConnection.",KSQLState.CONNECTION_DOES_NOT_EXIST);
        	}
        	mainStatement = createCommand.getStatement(_conn);
        }
       return this.mainStatement;
    }

    public void checkIsSelect(String _sql) {
        // Trims and drops one trailing semicolon, so " select 1; " is parsed as "select 1"; a
        // second semicolon would stay.
        String commandText = _sql.trim().endsWith(";") ? _sql.trim().substring(0,_sql.trim().length() - 1) : _sql.trim();
        int _result = Word.parsing(commandText,tafConnection.getConnectionProperties());
        // Only a parse result of 1 marks the statement as a SELECT; every other result turns
        // replay off.
        if (_result == 1) {
            isSelect = true;
        } else {
            isSelect = false;
        }
    }
    /**
     * Each matching instanceof check runs, so a statement that is an instance of several of these
     * types receives every copy that applies. record_st is cast to the same type, so it must be of
     * the same kind as current_st.
     */
    protected void resetStmtInfo(Statement current_st, Statement record_st) {
    	if(current_st instanceof KbStatement) {
    		((KbStatement)current_st).copyStatementInfo((KbStatement)record_st);
    	}
    	if(current_st instanceof KbPreparedStatement) {
    		((KbPreparedStatement)current_st).copyPreparedStatementInfo((KbPreparedStatement)record_st);
    	}
    	if(current_st instanceof KbCallableStatement) {
    		((KbCallableStatement)current_st).copyCallableStatementInfo((KbCallableStatement)record_st);
    	}
    }
    
    /**
     * Keeps the old statement in record_main_stm before closing it, so its settings can be copied
     * to the replacement; with no current statement it does nothing and the earlier record is
     * kept.
     */
    public void cleanStatement()throws SQLException  { 
    	if(mainStatement!=null) {
    		record_main_stm = mainStatement;
    		mainStatement.close();
    		mainStatement = null;
    	}
    }
    
    /**
     * Reapplies the wrapper's stored attributes so a statement created after failover behaves like
     * the one the caller configured.
     */
    public void resetStatement(Statement st)throws SQLException  { 
    	// Set current statement attribute values.
		st.setMaxFieldSize(this.maxFieldSize);
		st.setMaxRows(this.maxRows);
		st.setEscapeProcessing(this.escapeProcessing);
		st.setQueryTimeout(this.queryTimeout);
		st.setCursorName(this.cursorName);
		st.setFetchDirection(this.fetchDirection);
		// Fetch size is pushed only if the caller set it, so the driver default is otherwise left
		// in place.
		if (this.fetchSizeModify) {
			st.setFetchSize(this.fetchSize);
		}
        st.setPoolable(this.poolable);
        // closeOnCompletion has no off switch in JDBC, so it is applied only when enabled; the
        // cast needs a KbStatement.
        if (this.closeOnCompletion) {
        	((KbStatement)st).closeOnCompletion();
        }
    }
}

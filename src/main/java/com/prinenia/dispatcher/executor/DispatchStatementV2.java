/*
 * Presents one JDBC Statement over the master and standby connections of a DispatchConnection.
 * Each execute call goes through dispatch, which asks route for a standby slot or the master.
 * runOn then gets or makes the real statement for that connection, replays the recorded setters on
 * it and runs the call. A lost standby falls back to the master, and a lost master triggers
 * reconnect. Setters are applied at once and recorded by name, batches are collected and sent to
 * the master, and getters such as getUpdateCount read whichever real statement ran last through
 * current. The command classes keep the creating call's arguments so createCommand can build the
 * same kind of statement on any connection.
 */
package com.prinenia.dispatcher.executor;

import com.prinenia.KBProperty;
import com.prinenia.available.entity.AvailableResultSet;
import com.prinenia.available.entity.AvailableResultSetMetaData;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.dispatcher.entity.FakeConnection;
import com.prinenia.dispatcher.executor.command.StatementCreateCommand;
import com.prinenia.dispatcher.executor.command.StatmentCommand;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.jdbc.KbResultSet;
import com.prinenia.jdbc.KbStatement.Replay;
import com.prinenia.util.GT;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.Word;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Statement a DispatchConnection returns. It holds one real statement per node it has used;
 * each execution picks a node by the routing rules, replays the settings made so far on that
 * node's statement and runs there. The prepared and callable forms extend it.
 */
public class DispatchStatementV2 implements Statement {

    // A quoted name (case kept) or an unquoted one (compared in lower case).
    private static final Pattern NAME = Pattern.compile("\"([^\"]+)\"|([A-Za-z_][\\w$]*)");

    /** A call made on a real statement. */
    protected interface SqlCall<R> {
        /**
         * Wraps one JDBC call so dispatch can run it on whichever real statement a node gives, and
         * run it again on another node after a fallback or a rebuild.
         */
        R call(Statement statement) throws SQLException;
    }

    /**
     * Source of the master and standby connections, the routing lists and properties, and the
     * autocommit and hasUpdate state that route reads and changes.
     */
    protected final DispatchConnection dispatchConnection;
    /**
     * Makes a fresh real statement of the caller's chosen kind on a given connection. runOn calls
     * it the first time a connection is used, and again when that connection's statement has been
     * closed.
     */
    private final StatementCreateCommand<? extends Statement> createCommand;
    // Setting name -> the latest setter call; replayed on every real statement before it runs.
    private final Map<String, Replay<Statement>> settings = new LinkedHashMap<>();
    // Real statement per connection (a rebuilt connection gets a new one).
    private final Map<Connection, Statement> statements = new IdentityHashMap<>();
    /**
     * Recorded addBatch calls, replayed in order onto the master's statement by runBatch. The list
     * is emptied after each run, whether the run succeeds or fails, or by clearBatch.
     */
    protected final List<Replay<Statement>> batch = new ArrayList<>();
    // The statement that ran last: results, warnings and getters come from it.
    private Statement lastStatement;
    /**
     * Set by close and never reset; from then on checkClosed turns dispatched and getter calls
     * into an error.
     */
    private boolean closed;

    public DispatchStatementV2(DispatchConnection connection) {
        this(connection, new StatmentCommand());
    }

    public DispatchStatementV2(DispatchConnection connection, int resultSetType, int resultSetConcurrency) {
        this(connection, new StatmentCommand(resultSetType, resultSetConcurrency));
    }

    public DispatchStatementV2(DispatchConnection connection, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) {
        this(connection, new StatmentCommand(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    /**
     * Lets a subclass pass any creation command; the command decides which Connection method
     * builds each real statement.
     */
    protected DispatchStatementV2(DispatchConnection connection, StatementCreateCommand<? extends Statement> command) {
        dispatchConnection = connection;
        createCommand = command;
    }

    /**
     * Runs the call on the node the rules pick for the SQL (null: a batch, sent as a write).
     * A standby that fails with its connection closed becomes a FakeConnection and the call runs
     * on the master; a master whose connection closed is rebuilt, and then only a read in
     * autocommit is sent again.
     */
    protected <R> R dispatch(String sql, SqlCall<R> call) throws SQLException {
        checkClosed();
        DispatchConnection dc = dispatchConnection;
        // A parse result of 1 from Word.parsing is what counts as a read here. A null SQL (a
        // batch) is never a read, so it always reaches the master.
        boolean read = sql != null && Word.parsing(sql, dc.m_pros) == 1;
        // When a called function is on allSendFunctionList, routing is skipped: the call runs on
        // the master first and then on each live standby.
        boolean allSend = sql != null && any(names(sql, true), dc.allSendFunctionList);
        // A null key means the master. route may also mark the transaction as having an update, so
        // later reads in it stay on the master.
        String key = allSend ? null : route(sql, read);
        if (key != null) {
            Connection slave = dc.getSlaveConnection(key);
            try {
                R r = runOn(slave, call);
                // With zero-resend off, the standby's answer is returned as is. With it on, a
                // result with no rows is closed by isEmpty and the same call runs again on the
                // master. Update counts never count as empty.
                if (!((KbConnection) slave).isZeroResend() || !isEmpty(r)) {
                    return wrap(r);
                }
            } catch (SQLException e) {
                // An error on a standby whose connection is still open is an ordinary SQL error
                // and goes to the caller; only a closed standby connection triggers the fallback.
                if (!slave.isClosed()) {
                    throw e;
                }
                KBLOGGER.log(Level.INFO, "standby " + key + " failed, the read goes to the master: " + e.getMessage());
                // The slot is swapped for a FakeConnection holding the error, so route sends later
                // reads for this slot to the master. checkNodes failures are only logged, so the
                // master attempt still happens.
                dc.setSlaveToFakebyKey(key).addSqlException(e);
                try {
                    dc.pCMV2.checkNodes();
                } catch (SQLException ce) {
                    KBLOGGER.log(Level.INFO, "checkNodes: " + ce.getMessage());
                }
            }
        }
        R r;
        try {
            r = runOn(dc.getMasterConnection(), call);
        } catch (SQLException e) {
            // Likewise, only a closed DispatchConnection counts as a lost master; other errors are
            // thrown unchanged.
            if (!dc.isClosed()) {
                throw e;
            }
            reconnect(e);
            // After a rebuild, a write, a batch or anything inside a transaction throws with the
            // first error chained, so the caller decides whether to redo it.
            if (!read || !dc.getAutoCommit()) {
                throw new KSQLException(GT.tr("The master connection was rebuilt, but the statement cannot be sent again."),
                        KSQLState.CONNECTION_FAILURE, e);
            }
            // runOn makes a new statement here if the rebuilt master has none yet or the old one
            // is closed, and replays the recorded settings on it.
            r = runOn(dc.getMasterConnection(), call);
        }
        if (allSend) {
            // runOn moves lastStatement to each standby's statement, so the master's statement is
            // kept and restored afterwards; getters and results then come from the master run.
            Statement master = lastStatement;
            for (Connection slave : dc.getAllSlaveConn()) {
                // FakeConnection slots are skipped, and a standby failure is only logged, so the
                // master result is returned even when some standbys miss the call; the standbys'
                // results are dropped.
                if (!(slave instanceof FakeConnection)) {
                    try {
                        runOn(slave, call);
                    } catch (SQLException e) {
                        KBLOGGER.log(Level.INFO, "allSendFunctionList on a standby: " + e.getMessage());
                    }
                }
            }
            lastStatement = master;
        }
        return wrap(r);
    }

    /**
     * The routing rules in order; returns the standby's slot key, or null for the master.
     */
    private String route(String sql, boolean read) throws SQLException {
        DispatchConnection dc = dispatchConnection;
        // Any non-read goes to the master. Inside a transaction it also sets hasUpdate, so the
        // next check keeps later reads of the same transaction on the master.
        if (!read) {
            if (!dc.getAutoCommit()) {
                dc.setHasUpdate(true);
            }
            return null;
        }
        if (!dc.getAutoCommit() && dc.isHasUpdate()) {
            return null;
        }
        // masterKeyword is a plain substring test on the whole SQL text, so it also matches inside
        // literals and comments.
        if (dc.masterKeyword != null && !dc.masterKeyword.isEmpty() && sql.contains(dc.masterKeyword)) {
            return null;
        }
        Set<String> functions = names(sql, true);
        // Function names are compared as names() returns them, with unquoted names in lower case,
        // so list entries must be lower case to match those. With a whitelist, every called
        // function must be on it, and a read calling no function passes. Example: with whiteList
        // [count], "select count(x), max(y) from t" has calls {count, max} and goes to the master.
        if (any(functions, dc.blackList) || any(functions, dc.masterFunctionList)
                || dc.whiteList != null && !dc.whiteList.containsAll(functions)) {
            return null;
        }
        // Temp tables are checked against every name in the SQL, not only calls. HOSTLOADRATE then
        // sends that share of the remaining reads to the master: with 30, nextInt(100) is below 30
        // about 30 times in 100.
        if (any(names(sql, false), dc.tempTables)
                || ThreadLocalRandom.current().nextInt(100) < KBProperty.HOSTLOADRATE.getInt(dc.m_pros)) {
            return null;
        }
        // The stable key is set only in stable mode (STABLE_SLAVE or loadBalanceStrategy 2).
        boolean stable = KBProperty.STABLE_SLAVE.getBoolean(dc.m_pros)
                || KBProperty.LOADBALANCE_STRATEGY.getInt(dc.m_pros) == 2;
        // Otherwise round robin: the shared counter is taken mod slaveCount, and abs folds a
        // negative remainder after the counter overflows. Example: slaveCount 3 and counter 7 give
        // slot 1 and key SLAVE + 1; counter -7 gives -1, folded to 1. No standbys gives -1, which
        // means the master.
        int slave = stable ? dc.stable_slave_key
                : dc.slaveCount > 0 ? Math.abs(dc.lastSlaveID.getAndIncrement() % dc.slaveCount) : -1;
        if (slave < 0) {
            return null;
        }
        String key = DispatchConnection.SLAVE + slave;
        // A slot already replaced by a FakeConnection sends the read to the master instead of
        // trying another standby.
        return dc.getSlaveConnection(key) instanceof FakeConnection ? null : key;
    }

    /**
     * The names in the SQL; with calls, only those followed by "(".
     */
    private static Set<String> names(String sql, boolean calls) {
        Set<String> names = new HashSet<>();
        Matcher m = NAME.matcher(sql);
        // Every identifier-like token counts, including keywords, column names and each part of a
        // dotted name. Example: "select s.f (a) from t" gives calls {f}, and without calls
        // {select, s, f, a, from, t}.
        while (m.find()) {
            int i = m.end();
            // Whitespace between a name and its "(" is skipped, so "count (x)" still counts as a
            // call.
            while (i < sql.length() && Character.isWhitespace(sql.charAt(i))) {
                i++;
            }
            if (!calls || i < sql.length() && sql.charAt(i) == '(') {
                names.add(m.group(1) != null ? m.group(1) : m.group(2).toLowerCase(Locale.ROOT));
            }
        }
        return names;
    }

    private static boolean any(Set<String> names, List<String> list) {
        // A null list never matches.
        return list != null && !Collections.disjoint(names, list);
    }

    /**
     * Tries RETRYTIMES times, RETRYINTERVAL seconds apart: the cluster is rebuilt with the session settings replayed on the new master.
     * The error thrown after the last try chains the error of each try.
     */
    private void reconnect(SQLException cause) throws SQLException {
        DispatchConnection dc = dispatchConnection;
        // Built before the loop so each try's error can be chained onto it with setNextException;
        // it is thrown if no try brings the cluster back.
        KSQLException failed = new KSQLException(GT.tr("The master connection is closed and could not be rebuilt."),
                KSQLState.CONNECTION_FAILURE, cause);
        for (int i = 0; i < dc.retrytimes; i++) {
            try {
                if (i > 0) {
                    // There is no wait before the first try. Example: retrytimes 3 and
                    // retryinterval 2 try at once, then after 2 s, then after another 2 s. With
                    // retrytimes 0 nothing is tried and the error is thrown at once.
                    Thread.sleep(dc.retryinterval * 1000L);
                }
                dc.ReConnectCluter();
                // A rebuild that returns without error but leaves the connection closed counts as
                // a failed try, with no error chained.
                if (!dc.isClosed()) {
                    dc.resetConnInfo(dc.getMasterConnection());
                    return;
                }
            } catch (SQLException e) {
                KBLOGGER.log(Level.INFO, GT.tr("Rebuild cluster, {0} of {1} retry: {2}", i + 1, dc.retrytimes, e.getMessage()));
                failed.setNextException(e);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the tries stop; the collected error is still
                // thrown.
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw failed;
    }

    /**
     * True (and the result closed) when a standby's read came back without rows.
     */
    private boolean isEmpty(Object r) throws SQLException {
        // A ResultSet result is checked directly. An execute() that returned true is checked
        // through the result set of lastStatement, which runOn has just set to the standby's
        // statement. Other results, such as update counts, are never empty.
        ResultSet rs = r instanceof ResultSet ? (ResultSet) r : Boolean.TRUE.equals(r) ? lastStatement.getResultSet() : null;
        // The cast means the standby's result sets must be KbResultSet instances. An empty one is
        // closed before the master runs the call.
        if (rs == null || ((KbResultSet) rs).getTupleCount() != 0) {
            return false;
        }
        rs.close();
        return true;
    }

    private <R> R runOn(Connection conn, SqlCall<R> call) throws SQLException {
        // Statements are keyed by connection identity, so a rebuilt connection object gets its own
        // statement even if it equals the old one.
        Statement st = statements.get(conn);
        if (st == null || st.isClosed()) {
            st = createCommand.getStatement(conn);
            statements.put(conn, st);
        }
        // Settings are replayed on every run, whether the statement is new or reused, so a setter
        // recorded after the statement was made still reaches it.
        prepare(st);
        // lastStatement is set before the call, so after a failed call it still points at the
        // statement that failed.
        lastStatement = st;
        return call.call(st);
    }

    /**
     * Replays the recorded settings on a real statement before it runs.
     */
    protected void prepare(Statement st) throws SQLException {
        for (Replay<Statement> setting : settings.values()) {
            setting.to(st);
        }
    }

    /**
     * The statement that ran last, or else the master's.
     */
    protected Statement current() throws SQLException {
        checkClosed();
        if (lastStatement == null) {
            // A no-op call creates the master's statement and replays the settings on it, so
            // getters called before any execution report the master's values.
            runOn(dispatchConnection.getMasterConnection(), st -> null);
        }
        return lastStatement;
    }

    private void set(String name, Replay<Statement> setting) throws SQLException {
        // The setter runs on the current statement first, so an invalid value fails here and is
        // never recorded. A later call with the same name replaces the earlier one but keeps its
        // place in the replay order.
        setting.to(current());
        settings.put(name, setting);
    }

    /**
     * With USE_DISPATCH_WRAPPER, result sets and their metadata come wrapped as TAF wraps them.
     */
    @SuppressWarnings("unchecked")
    protected <R> R wrap(R r) {
        // The flag is read from pCMV2.pros on each call. Anything other than a result set or its
        // metadata, such as an update count or a Boolean, is returned unchanged.
        if (!KBProperty.USE_DISPATCH_WRAPPER.getBoolean(dispatchConnection.pCMV2.pros)) {
            return r;
        }
        if (r instanceof ResultSet) {
            return (R) new AvailableResultSet((ResultSet) r, dispatchConnection);
        }
        if (r instanceof ResultSetMetaData) {
            return (R) new AvailableResultSetMetaData((ResultSetMetaData) r, dispatchConnection);
        }
        return r;
    }

    protected void checkClosed() throws SQLException {
        if (closed) {
            throw new KSQLException(GT.tr("This statement has been closed."), KSQLState.OBJECT_NOT_IN_STATE);
        }
    }

    /**
     * Every execute form passes its SQL to dispatch, so routing, fallback and wrapping are the
     * same for all of them.
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        return dispatch(sql, st -> st.executeQuery(sql));
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return dispatch(sql, st -> st.executeUpdate(sql));
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return dispatch(sql, st -> st.executeUpdate(sql, autoGeneratedKeys));
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return dispatch(sql, st -> st.executeUpdate(sql, columnIndexes));
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return dispatch(sql, st -> st.executeUpdate(sql, columnNames));
    }

    @Override
    public long executeLargeUpdate(String sql) throws SQLException {
        return dispatch(sql, st -> st.executeLargeUpdate(sql));
    }

    @Override
    public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return dispatch(sql, st -> st.executeLargeUpdate(sql, autoGeneratedKeys));
    }

    @Override
    public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return dispatch(sql, st -> st.executeLargeUpdate(sql, columnIndexes));
    }

    @Override
    public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
        return dispatch(sql, st -> st.executeLargeUpdate(sql, columnNames));
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return dispatch(sql, st -> st.execute(sql));
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return dispatch(sql, st -> st.execute(sql, autoGeneratedKeys));
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return dispatch(sql, st -> st.execute(sql, columnIndexes));
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return dispatch(sql, st -> st.execute(sql, columnNames));
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        checkClosed();
        // Only recorded here; nothing reaches a real statement until executeBatch or
        // executeLargeBatch.
        batch.add(st -> st.addBatch(sql));
    }

    @Override
    public void clearBatch() throws SQLException {
        checkClosed();
        batch.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        return runBatch(Statement::executeBatch);
    }

    @Override
    public long[] executeLargeBatch() throws SQLException {
        return runBatch(Statement::executeLargeBatch);
    }

    /**
     * A batch runs on the master.
     */
    private <R> R runBatch(SqlCall<R> run) throws SQLException {
        // With a null SQL, route sends the batch to the master and, inside a transaction, marks
        // hasUpdate; after a master rebuild the batch is not sent again.
        try {
            return dispatch(null, st -> {
                // The statement is reused across runs, so any entries left on it are dropped
                // before this batch is replayed.
                st.clearBatch();
                for (Replay<Statement> entry : batch) {
                    entry.to(st);
                }
                return run.call(st);
            });
        } finally {
            // The recorded batch is dropped even when the run throws, so a failed batch must be
            // added again before it is retried.
            batch.clear();
        }
    }

    @Override
    public void close() throws SQLException {
        // closed is set first, so the statement refuses further use even if closing a real
        // statement fails. Each failure is only logged and the rest are still closed, and a second
        // close finds the map empty.
        closed = true;
        for (Statement st : statements.values()) {
            try {
                st.close();
            } catch (SQLException e) {
                KBLOGGER.log(Level.INFO, "close statement: " + e.getMessage());
            }
        }
        statements.clear();
    }

    @Override
    public boolean isClosed() {
        // Reports only this wrapper's flag and works after close, unlike the getters that go
        // through current().
        return closed;
    }

    @Override
    public Connection getConnection() throws SQLException {
        checkClosed();
        return dispatchConnection;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        // Result sets and generated keys come from the statement that ran last, so after a standby
        // read they are the standby's, wrapped like executeQuery results.
        return wrap(current().getResultSet());
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return wrap(current().getGeneratedKeys());
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return current().getUpdateCount();
    }

    @Override
    public long getLargeUpdateCount() throws SQLException {
        return current().getLargeUpdateCount();
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return current().getMoreResults();
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        return current().getMoreResults(current);
    }

    @Override
    public void cancel() throws SQLException {
        // cancel reaches only the statement that ran last; the other real statements this wrapper
        // holds are not cancelled.
        current().cancel();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return current().getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        current().clearWarnings();
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return current().getMaxFieldSize();
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        set("maxFieldSize", st -> st.setMaxFieldSize(max));
    }

    @Override
    public int getMaxRows() throws SQLException {
        return current().getMaxRows();
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        set("maxRows", st -> st.setMaxRows(max));
    }

    @Override
    public long getLargeMaxRows() throws SQLException {
        return current().getLargeMaxRows();
    }

    /**
     * Shares the maxRows key with setMaxRows, so whichever of the two ran last is the one
     * replayed.
     */
    @Override
    public void setLargeMaxRows(long max) throws SQLException {
        set("maxRows", st -> st.setLargeMaxRows(max));
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        set("escapeProcessing", st -> st.setEscapeProcessing(enable));
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return current().getQueryTimeout();
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        set("queryTimeout", st -> st.setQueryTimeout(seconds));
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        set("cursorName", st -> st.setCursorName(name));
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return current().getFetchDirection();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        set("fetchDirection", st -> st.setFetchDirection(direction));
    }

    @Override
    public int getFetchSize() throws SQLException {
        return current().getFetchSize();
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        set("fetchSize", st -> st.setFetchSize(rows));
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return current().isPoolable();
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        set("poolable", st -> st.setPoolable(poolable));
    }

    /**
     * closeOnCompletion is recorded like a setter, so it is applied to each real statement before
     * that statement runs.
     */
    @Override
    public void closeOnCompletion() throws SQLException {
        set("closeOnCompletion", Statement::closeOnCompletion);
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return current().isCloseOnCompletion();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return current().getResultSetConcurrency();
    }

    @Override
    public int getResultSetType() throws SQLException {
        return current().getResultSetType();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return current().getResultSetHoldability();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns this wrapper when it matches; otherwise asks the statement that ran last, or the
        // master's statement if none has run yet.
        return iface.isInstance(this) ? iface.cast(this) : current().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || current().isWrapperFor(iface);
    }
}

/*
 * Exercises failover connections made by TafConnectionMangerV2 against the TestCluster nodes.
 * Failures are forced by ending a connection's backend from a second plain connection, or by
 * stopping a node. The tests cover host choice and connect retries, resending of read-only
 * queries, statements refused after a reconnect, session replay, wrapped results and LOBs,
 * metadata dispatch, manager sharing, and parsing of option names and SQL. Poll rotation state is
 * shared by connections over the same host set, so the expected ports depend on earlier connects
 * within a test.
 */
package com.prinenia.available;

import com.prinenia.KBProperty;
import com.prinenia.TestCluster;
import com.prinenia.available.entity.AvailableArray;
import com.prinenia.available.entity.AvailableBlob;
import com.prinenia.available.entity.AvailableClob;
import com.prinenia.available.entity.AvailableDatabaseMetaData;
import com.prinenia.available.entity.AvailableResultSet;
import com.prinenia.available.entity.AvailableResultSetMetaData;
import com.prinenia.available.taf.connection.TafConnection;
import com.prinenia.available.taf.core.TafConnectionMangerV2;
import com.prinenia.available.util.FailoverMethod;
import com.prinenia.available.util.FailoverType;
import com.prinenia.available.util.TafLoadBalanceStrategy;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.util.KSQLState;
import com.prinenia.util.Word;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import static com.prinenia.TestCluster.PORT1;
import static com.prinenia.TestCluster.PORT2;
import static com.prinenia.TestCluster.PORT3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class TafTest {
    /**
     * A port the tests treat as a down host: connects to it fail and are passed over.
     */
    private static final int DOWN = 54329;

    private static Properties props(String failoverType, int... ports) {
        Properties p = TestCluster.props(ports);
        KBProperty.FAILOVER_TYPE.set(p, failoverType);
        KBProperty.FAILOVER_DELAY.set(p, "0");
        // pgjdbc would skip a host it saw down in the last seconds (another test stops node 3).
        p.setProperty("hostRecheckSeconds", "0");
        return p;
    }

    private static TafConnection connect(Properties p) throws SQLException {
        return TafConnectionMangerV2.createConnection(TestCluster.DB, p);
    }

    private static int port(Connection c) throws SQLException {
        // The port of the node actually serving c, read from its KbConnection; tests use it to see
        // which host was picked.
        return c.unwrap(KbConnection.class).getHostPort();
    }

    /**
     * Asserts at least one row and returns its first column as an int; an empty result fails the
     * test.
     */
    private static int one(ResultSet rs) throws SQLException {
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    /** Ends the backend of c from a second plain connection and waits until it is gone. */
    private static void kill(TafConnection c) throws Exception {
        int pid = c.getBackendPID();
        // The admin connection goes to the same port as c, since pg_terminate_backend only reaches
        // backends of its own server.
        try (Connection admin = DriverManager.getConnection(TestCluster.url(port(c)))) {
            PreparedStatement ps = admin.prepareStatement("select pg_terminate_backend(?)");
            ps.setInt(1, pid);
            ps.executeQuery();
            ps = admin.prepareStatement("select count(*) from pg_stat_activity where pid = ?");
            ps.setInt(1, pid);
            // Polls up to 50 times at 100 ms, about five seconds, until the pid leaves
            // pg_stat_activity. The next call on c then meets a dead backend instead of racing the
            // termination; if the backend lingers longer, the loop just ends.
            for (int i = 0; i < 50 && one(ps.executeQuery()) > 0; i++) {
                Thread.sleep(100);
            }
        }
    }

    private static void fails(String message, ThrowingRunnable call) {
        SQLException e = assertThrows(SQLException.class, call);
        // The actual message doubles as the assertion text, so a mismatch shows what was thrown.
        assertTrue(e.getMessage(), e.getMessage().contains(message));
    }

    @Test
    public void driverConnectIsValidAndCurrentUrl() throws Exception {
        // The failoverType URL parameter alone makes DriverManager return a TafConnection rather
        // than a plain KbConnection.
        Connection c = DriverManager.getConnection(TestCluster.url(PORT1) + "&failoverType=select");
        assertTrue(c instanceof TafConnection);
        assertTrue(c.isValid(1));
        // The current URL names the node in use, here node 1 and database test.
        assertTrue(((TafConnection) c).getCurrentUrl().contains("127.0.0.1:" + PORT1 + "/test"));
        c.close();
        assertFalse(c.isValid(1));
    }

    @Test
    public void pollSkipsDownHostAndRetriesCount() throws Exception {
        // Three hosts with the middle one down, picked in rotation by the poll strategy.
        Properties p = props("select", PORT1, DOWN, PORT3);
        KBProperty.TAF_LOAD_BALANCE_STRATEGY.set(p, "poll");
        int[] seen = new int[3];
        for (int i = 0; i < 3; i++) {
            try (TafConnection c = connect(p)) {
                seen[i] = port(c);
            }
        }
        // [1,D,3] rotates to [D,3,1], [3,1,D], [1,D,3]; the down host is passed over.
        assertEquals(PORT3, seen[0]);
        assertEquals(PORT3, seen[1]);
        assertEquals(PORT1, seen[2]);

        Properties down = props("select", DOWN);
        // No delay and two attempts against a single down host: connect gives up after two tries
        // with 08001 and a message naming the count.
        KBProperty.DELAY.set(down, "0");
        KBProperty.RETRIES.set(down, "2");
        SQLException e = assertThrows(SQLException.class, () -> connect(down));
        assertEquals("After 2 times, create connection still failed!", e.getMessage());
        assertEquals(KSQLState.CONNECTION_UNABLE_TO_CONNECT.getState(), e.getSQLState());
    }

    @Test
    public void preconnectResendsOnBackupWithSettings() throws Exception {
        Properties p = props("select", PORT1);
        // Preconnect with a backup on the down port: the first connect must still succeed, so a
        // dead backup does not block opening.
        KBProperty.FAILOVER_METHOD.set(p, "preconnect");
        KBProperty.BACKUP_HOST.set(p, TestCluster.HOST);
        KBProperty.BACKUP_PORT.set(p, String.valueOf(DOWN));
        try (TafConnection c = connect(p)) {
            assertEquals(1, one(c.createStatement().executeQuery("select 1")));
        }
        KBProperty.BACKUP_PORT.set(p, String.valueOf(PORT3));
        try (TafConnection c = connect(p)) {
            // Set before the kill, the schema must reappear in the backup session.
            c.setSchema("pg_catalog");
            Statement st = c.createStatement();
            kill(c);
            // Runs after the kill and is resent on node 3; current_setting('port') proves which
            // server answered.
            ResultSet rs = st.executeQuery("select current_schema(), current_setting('port')");
            assertTrue(rs.next());
            assertEquals("pg_catalog", rs.getString(1));
            assertEquals(String.valueOf(PORT3), rs.getString(2));
            assertTrue(c.getCurrentUrl().contains(":" + PORT3 + "/"));
        }
    }

    @Test
    public void basicResendsQueriesWithTheirParameters() throws Exception {
        try (TafConnection c = connect(props("select", PORT1))) {
            Statement st = c.createStatement();
            int pid = c.getBackendPID();
            kill(c);
            // A statement made before the kill still answers, now from a new backend with a
            // different pid.
            assertEquals(2, one(st.executeQuery("select 2")));
            assertNotEquals(pid, c.getBackendPID());
            PreparedStatement ps = c.prepareStatement("select ?::int + 1", ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
            ps.setInt(1, 41);
            kill(c);
            // The bound parameter 41 survives the resend, so the query returns 41 + 1 = 42.
            assertEquals(42, one(ps.executeQuery()));
        }
    }

    @Test
    public void updatesBatchesAndTransactionsAreNotResent() throws Exception {
        // The message for a reconnect that succeeded while the interrupted call is not repeated.
        String msg = "Transfer failure successful, but the current operation cannot be reprocessed.";
        try (TafConnection c = connect(props("select", PORT1))) {
            Statement st = c.createStatement();
            kill(c);
            // A DDL update is not resent after the reconnect.
            fails(msg, () -> st.executeUpdate("create temp table taf_t (a int)"));
            Statement batch = c.createStatement();
            batch.addBatch("set application_name = 'taf'");
            kill(c);
            // A batch is not resent either, even one holding only a SET.
            fails(msg, batch::executeBatch);
            c.setAutoCommit(false);
            Statement tx = c.createStatement();
            kill(c);
            // Inside a transaction, with autocommit off, even a plain select is not resent.
            fails(msg, () -> tx.executeQuery("select 1"));
            // The reconnected session keeps autocommit off and still runs queries.
            assertFalse(c.getAutoCommit());
            assertEquals(1, one(c.createStatement().executeQuery("select 1")));
        }
    }

    @Test
    public void sessionRebuildReplaysSettings() throws Exception {
        // With failover type session, the session is rebuilt with its settings replayed, but the
        // interrupted statement fails.
        try (TafConnection c = connect(props("session", PORT1))) {
            c.setSchema("pg_catalog");
            c.setReadOnly(true);
            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            c.setDefaultFetchSize(7);
            c.setPrepareThreshold(3);
            c.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
            c.setClientInfo("ApplicationName", "taf");
            Statement st = c.createStatement();
            kill(c);
            fails("Transfer failure successful, but the failoverType is SESSION.", () -> st.executeQuery("select 1"));
            // Each setting made before the kill reads back unchanged from the rebuilt session.
            assertEquals("pg_catalog", c.getSchema());
            assertTrue(c.isReadOnly());
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            assertEquals(7, c.getDefaultFetchSize());
            assertEquals(3, c.getPrepareThreshold());
            assertEquals(ResultSet.HOLD_CURSORS_OVER_COMMIT, c.getHoldability());
            assertEquals("taf", c.getClientInfo("ApplicationName"));
        }
    }

    @Test
    public void nodeThatStaysDownEndsTheRetries() throws Exception {
        // A single node and two failover retries; stopping that node leaves nothing to reconnect
        // to.
        Properties p = props("select", PORT3);
        KBProperty.FAILOVER_RETRIES.set(p, "2");
        try (TafConnection c = connect(p)) {
            Statement st = c.createStatement();
            // Node 3 is stopped for real; the finally restarts it even when the assertion fails,
            // so later tests find it up.
            TestCluster.node(3, "stop-node");
            // The message begins with the retry limit, then quotes the first exception.
            fails("Retry maximnum times still SQLException, the first exception is [",
                    () -> st.executeQuery("select 1"));
        } finally {
            TestCluster.node(3, "start-node");
        }
    }

    @Test
    public void callableReturnsOutValue() throws Exception {
        try (TafConnection c = connect(props("select", PORT1))) {
            c.createStatement().execute("create function pg_temp.taf_add(a int, out b int)"
                    + " as 'select a + 1' language sql");
            CallableStatement cs = c.prepareCall("{call pg_temp.taf_add(?, ?)}");
            cs.setInt(1, 20);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.execute();
            assertEquals(21, cs.getInt(2));
        }
    }

    @Test
    public void connectionCallsRebuildAndStillFail() throws Exception {
        // The message reports the reconnect as successful after one retry, yet the call itself is
        // not repeated.
        String msg = "TAF occured error: (reconnectSuccess={true}, retryTimes={1}), SQL unable to resend.";
        try (TafConnection c = connect(props("select", PORT1))) {
            int pid = c.getBackendPID();
            kill(c);
            // A connection-level getter reconnects, as the new pid shows, and still fails; setters
            // and execSQLUpdate behave the same way.
            fails(msg, c::getTransactionIsolation);
            assertNotEquals(pid, c.getBackendPID());
            kill(c);
            fails(msg, () -> c.setSchema("public"));
            kill(c);
            fails(msg, () -> c.execSQLUpdate("set application_name = 'taf'"));
            assertEquals(1, one(c.createStatement().executeQuery("select 1")));
        }
        // With failover type none, nothing is rebuilt: the call fails and the connection ends up
        // closed.
        try (TafConnection c = connect(props("none", PORT1))) {
            kill(c);
            assertThrows(SQLException.class, c::getTransactionIsolation);
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void resultsAndLobsAreWrapped() throws Exception {
        try (TafConnection c = connect(props("select", PORT1))) {
            // Large object reads need a transaction, so autocommit is off; the rollback at the end
            // also drops the object that lo_from_bytea created.
            c.setAutoCommit(false);
            // The columns are an int array, the oid of a new large object holding ab, a null
            // array, a null oid, and the text x.
            ResultSet rs = c.createStatement().executeQuery(
                    "select array[1, 2], lo_from_bytea(0, 'ab'::bytea), null::int[], null::oid, 'x'");
            assertTrue(rs instanceof AvailableResultSet);
            assertTrue(rs.getMetaData() instanceof AvailableResultSetMetaData);
            assertEquals(5, rs.getMetaData().getColumnCount());
            assertTrue(rs.next());
            assertTrue(rs.getObject(1) instanceof AvailableArray);
            assertEquals(2, ((Integer[]) rs.getArray(1).getArray()).length);
            // Column 2's oid is read both as a Blob and as a Clob, and each is wrapped.
            assertTrue(rs.getBlob(2) instanceof AvailableBlob);
            assertEquals(2, rs.getBlob(2).length());
            assertTrue(rs.getClob(2) instanceof AvailableClob);
            assertEquals("ab", rs.getClob(2).getSubString(1, 2));
            // SQL NULL stays null; a driver error keeps its SQLState
            assertNull(rs.getArray(3));
            assertNull(rs.getBlob(4));
            assertNull(rs.getClob(4));
            // Reading x as an int fails inside the driver, and the wrapper keeps the 22003 state.
            assertEquals("22003", assertThrows(SQLException.class, () -> rs.getInt(5)).getSQLState());
            assertTrue(c.createArrayOf("int4", new Object[] {1}) instanceof AvailableArray);
            c.rollback();
        }
    }

    @Test
    public void everyDatabaseMetaDataCallFindsItsMethod() throws Exception {
        try (TafConnection c = connect(props("select", PORT1))) {
            DatabaseMetaData md = c.getMetaData();
            assertTrue(md instanceof AvailableDatabaseMetaData);
            // Calls every DatabaseMetaData method with 0, false or null for each parameter. Errors
            // from the server or from null arguments are accepted. A NoSuchMethodException,
            // IllegalArgumentException or ClassCastException anywhere in the cause chain would
            // show the wrapper failed to find or call the matching method.
            for (Method m : DatabaseMetaData.class.getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
                }
                try {
                    m.invoke(md, args);
                } catch (InvocationTargetException e) {
                    for (Throwable t = e.getCause(); t != null; t = t.getCause()) {
                        assertFalse(m.getName() + ": " + t, t instanceof NoSuchMethodException
                                || t instanceof IllegalArgumentException || t instanceof ClassCastException);
                    }
                }
            }
        }
    }

    @Test
    public void clusterKeyRules() throws Exception {
        Properties p = props("select", PORT1, PORT2, PORT3);
        KBProperty.TAF_LOAD_BALANCE_STRATEGY.set(p, "poll");
        try (TafConnection c = connect(p)) {
            // The first poll pick from 1, 2, 3 is node 2, the rotation having moved once before
            // choosing.
            assertEquals(PORT2, port(c));
        }
        // The same hosts in another order share the manager, so the rotation goes on from there.
        Properties reversed = props("select", PORT3, PORT2, PORT1);
        KBProperty.TAF_LOAD_BALANCE_STRATEGY.set(reversed, "poll");
        try (TafConnection c = connect(reversed)) {
            assertEquals(PORT3, port(c));
        }
        // Backup hosts are read only with preconnect.
        Properties backup = props("select", PORT1);
        KBProperty.BACKUP_HOST.set(backup, TestCluster.HOST);
        KBProperty.BACKUP_PORT.set(backup, PORT1 + "," + PORT3);
        connect(backup).close();
        KBProperty.FAILOVER_METHOD.set(backup, "preconnect");
        // Under preconnect, this backup setting of one host with two ports is rejected with state
        // 22023.
        invalid(backup);
        // p keeps its three hosts but now has one port, and is rejected the same way.
        KBProperty.KB_PORT.set(p, String.valueOf(PORT1));
        invalid(p);
    }

    private static void invalid(Properties p) {
        SQLException e = assertThrows(SQLException.class, () -> connect(p));
        assertEquals(KSQLState.INVALID_PARAMETER_VALUE.getState(), e.getSQLState());
    }

    @Test
    public void namesParseIgnoringCase() throws Exception {
        assertEquals(FailoverType.SELECT, FailoverType.of("SeLeCt"));
        assertEquals(FailoverMethod.PRECONNECT, FailoverMethod.of("PreConnect"));
        assertEquals(TafLoadBalanceStrategy.POLL, TafLoadBalanceStrategy.of("POLL"));
        // Unknown or null names fail with 08001, the unable-to-connect state.
        String state = KSQLState.CONNECTION_UNABLE_TO_CONNECT.getState();
        assertEquals(state, assertThrows(SQLException.class, () -> FailoverType.of("all")).getSQLState());
        assertEquals(state, assertThrows(SQLException.class, () -> FailoverMethod.of(null)).getSQLState());
        assertEquals(state, assertThrows(SQLException.class, () -> TafLoadBalanceStrategy.of("x")).getSQLState());
    }

    @Test
    public void wordParsingDecidesResend() {
        Properties p = new Properties();
        assertEquals(1, Word.parsing("select 1", p));
        // Comments and parentheses are skipped before WITH, and keyword case does not matter.
        assertEquals(1, Word.parsing("/* c */ (WITH a AS (select 1) SELECT * FROM a)", p));
        // FOR UPDATE is caught because update is itself a refused word, whatever follows for.
        assertEquals(0, Word.parsing("select * from t for update", p));
        assertEquals(0, Word.parsing("select 1 into t", p));
        // A DELETE inside a WITH refuses the whole statement, although it ends in select.
        assertEquals(0, Word.parsing("with d as (delete from t returning *) select * from d", p));
        // Only statements starting with select or with can pass, so INSERT and CALL give 0.
        assertEquals(0, Word.parsing("insert into t values (1)", p));
        assertEquals(0, Word.parsing("call p()", p));
    }
}

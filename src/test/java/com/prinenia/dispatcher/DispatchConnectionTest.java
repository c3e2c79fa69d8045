/*
 * Exercises a dispatching connection that sends reads to a standby and writes to a master on a
 * local two-node cluster. Most tests tell the nodes apart by running inet_server_port(): 54322
 * means the standby answered and 54321 means the master did. Each test opens its own connection
 * through the connect helpers, which build driver properties from the cluster defaults plus
 * name/value overrides. One test stops and restarts node 2, and its finally block must restart the
 * node so later tests still have a standby.
 */
package com.prinenia.dispatcher;

import com.prinenia.KBProperty;
import com.prinenia.TestCluster;
import com.prinenia.available.entity.AvailableDatabaseMetaData;
import com.prinenia.available.entity.AvailableResultSet;
import com.prinenia.available.entity.AvailableResultSetMetaData;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.dispatcher.entity.FakeConnection;
import com.prinenia.jdbc.KbConnection;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Properties;

import static com.prinenia.TestCluster.HOST;
import static com.prinenia.TestCluster.PORT1;
import static com.prinenia.TestCluster.PORT2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DispatchConnectionTest {

    /** Dispatch over master HOST:master and standby HOST:slave, with extra name/value pairs. */
    private static DispatchConnection connect(int master, int slave, String nodeList, String... extra)
            throws SQLException {
        // Starts from the cluster's properties for the master port, then switches dispatch on and
        // supplies the node names.
        Properties props = TestCluster.props(master);
        props.setProperty("USEDISPATCH", "true");
        props.setProperty("nodeList", nodeList);
        // A slave port of zero or less leaves SLAVE_ADD and SLAVE_PORT unset, giving a dispatch
        // connection with no standby.
        if (slave > 0) {
            props.setProperty("SLAVE_ADD", HOST);
            props.setProperty("SLAVE_PORT", String.valueOf(slave));
        }
        // extra is read in pairs as name then value; an odd count would index past the end of the
        // array.
        for (int i = 0; i < extra.length; i += 2) {
            props.setProperty(extra[i], extra[i + 1]);
        }
        return (DispatchConnection) DriverManager.getConnection(TestCluster.url(master), props);
    }

    private static DispatchConnection connect(String... extra) throws SQLException {
        return connect(PORT1, PORT2, "node1,node2", extra);
    }

    /** The first column of the first row, as text. */
    private static String one(Statement st, String sql) throws SQLException {
        return first(st.executeQuery(sql));
    }

    private static String first(ResultSet rs) throws SQLException {
        // Returns null when the query yields no rows, so callers can compare directly against an
        // expected string.
        return rs.next() ? rs.getString(1) : null;
    }

    @Test
    public void readsGoToTheStandbyAndWritesToTheMaster() throws Exception {
        try (DispatchConnection conn = connect()) {
            Statement st = conn.createStatement();
            // A plain read lands on the standby, which reports that it is in recovery.
            assertEquals("t", one(st, "select pg_is_in_recovery()"));
            assertEquals("54322", one(st, "select inet_server_port()"));
            conn.execSQLUpdate("create table if not exists dispatch_t (i int)");
            assertEquals(1L, st.executeLargeUpdate("insert into dispatch_t values (1)"));
            // A statement with a binary stream parameter is still a write and goes to the master;
            // length(?) of the three bytes comes back as 3.
            PreparedStatement lob = conn.prepareStatement("insert into dispatch_t values (length(?)) returning i");
            lob.setBinaryStream(1, new ByteArrayInputStream(new byte[3]));
            assertEquals("3", first(lob.executeQuery()));
            PreparedStatement ps = conn.prepareStatement("select inet_server_port() + ?");
            ps.setInt(1, 1);
            // A prepared read is also routed to the standby: its port 54322 plus 1 gives 54323.
            assertEquals("54323", first(ps.executeQuery()));
            CallableStatement cs = conn.prepareCall("{? = call upper(?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, "up");
            cs.execute();
            assertEquals("UP", cs.getString(1));
            // Without the wrapper option, the metadata is not the Available wrapper type (compare
            // validWrappedAndClosed).
            assertFalse(conn.getMetaData() instanceof AvailableDatabaseMetaData);
        }
    }

    @Test
    public void afterAWriteInATransactionReadsStayOnTheMasterUntilCommit() throws Exception {
        try (DispatchConnection conn = connect()) {
            Statement st = conn.createStatement();
            st.executeUpdate("create table if not exists dispatch_t (i int)");
            conn.setAutoCommit(false);
            // With autocommit off, a read before any write still goes to the standby.
            assertEquals("54322", one(st, "select inet_server_port()"));
            st.executeUpdate("insert into dispatch_t values (2)");
            // Once the transaction has written, reads follow it to the master so they see the
            // uncommitted row.
            assertEquals("54321", one(st, "select inet_server_port()"));
            conn.commit();
            // Commit ends the transaction, and reads return to the standby.
            assertEquals("54322", one(st, "select inet_server_port()"));
        }
    }

    @Test
    public void aStoppedStandbyGivesWayToTheMasterUntilItIsBack() throws Exception {
        try (DispatchConnection conn = connect()) {
            Statement st = conn.createStatement();
            assertEquals("54322", one(st, "select inet_server_port()"));
            try {
                TestCluster.node(2, "stop-node");
                // With node 2 down, the read falls back to the master, and the standby slot holds
                // a FakeConnection placeholder.
                assertEquals("54321", one(st, "select inet_server_port()"));
                assertTrue(conn.getSlaveConnection("slave0") instanceof FakeConnection);
                assertEquals("node1", conn.pCMV2.master_online_ip);
                assertEquals("", conn.pCMV2.slave_online_ip);
            } finally {
                // Restarting here, not only on success, keeps the standby up for the rest of the
                // suite.
                TestCluster.node(2, "start-node");
            }
            // Reconnecting re-lists the standby; the online list carries a trailing comma after
            // each node name.
            conn.ReConnectCluter();
            assertEquals("node2,", conn.pCMV2.slave_online_ip);
            assertEquals("54322", one(st, "select inet_server_port()"));
        }
    }

    @Test
    public void masterCheckPromotesThePrimaryNamedAsStandby() throws Exception {
        // The ports are given the wrong way round. With MASTER_CHECK on, the node that is actually
        // primary becomes the master and the other becomes the standby.
        try (DispatchConnection conn = connect(PORT2, PORT1, "n2,n1", "MASTER_CHECK", "true")) {
            assertEquals(String.valueOf(PORT1), KBProperty.KB_PORT.get(conn.getConnectionProperties()));
            // After the swap, the standby port list is written back with a trailing comma.
            assertEquals(PORT2 + ",", KBProperty.SLAVE_PORT.get(conn.getConnectionProperties()));
            assertEquals(PORT1, conn.unwrap(KbConnection.class).getHostPort());
            Statement st = conn.createStatement();
            st.executeUpdate("create table if not exists dispatch_t (i int)");
            // The write in the previous statement succeeds, showing it reached the real primary,
            // while the read still goes to the standby.
            assertEquals("54322", one(st, "select inet_server_port()"));
        }
    }

    @Test
    public void withoutAMasterConnectFailsListingEachNode() {
        try {
            // Nothing answers on this port, so no master is found and connect must throw.
            connect(54329, PORT2, "x1,x2").close();
            fail("connected without a master");
        } catch (SQLException e) {
            // The error message reports the result for every node tried, both the failure and the
            // success.
            assertTrue(e.getMessage(), e.getMessage().contains(HOST + ":54329 connect failed!"));
            assertTrue(e.getMessage(), e.getMessage().contains(HOST + ":" + PORT2 + " connect success!"));
        }
    }

    @Test
    public void sessionSettingsHoldOnTheStandby() throws Exception {
        try (DispatchConnection conn = connect()) {
            conn.setSchema("pg_catalog");
            conn.setDefaultFetchSize(7);
            conn.setClientInfo("ApplicationName", "fanned");
            // Runnable::run runs the timeout executor's work on the calling thread.
            conn.setNetworkTimeout(Runnable::run, 60000);
            // The read goes to the standby, so the schema and application name must have been
            // applied there too.
            ResultSet rs = conn.createStatement().executeQuery(
                    "select current_schema(), current_setting('application_name'), inet_server_port()");
            assertTrue(rs.next());
            assertEquals("pg_catalog", rs.getString(1));
            assertEquals("fanned", rs.getString(2));
            assertEquals(PORT2, rs.getInt(3));
            // Fetch size and network timeout are client-side, so they are checked on the standby
            // connection object itself.
            KbConnection slave = (KbConnection) conn.getSlaveConnection("slave0");
            assertEquals(7, slave.getDefaultFetchSize());
            assertEquals(60000, slave.getNetworkTimeout());
        }
    }

    @Test
    public void theMastersReplicationViewNamesTheStandby() throws Exception {
        try (DispatchConnection conn = connect()) {
            // Only an address listed in the master's replication view counts as a live standby.
            assertTrue(conn.checkslaveisup(HOST));
            assertFalse(conn.checkslaveisup("10.1.2.3"));
            // Fills the given properties with the standby address taken from the master.
            Properties props = conn.UpdateSlaveinfoFromMaster(new Properties());
            assertEquals(HOST, KBProperty.SLAVE_ADD.get(props));
        }
    }

    @Test
    public void validWrappedAndClosed() throws Exception {
        // Not in try-with-resources because the closed state of both connections is checked after
        // close.
        DispatchConnection conn = connect(PORT1, PORT2, "w1,w2", "USE_DISPATCH_WRAPPER", "true");
        assertTrue(conn.isValid(5));
        assertTrue(conn.getMetaData() instanceof AvailableDatabaseMetaData);
        ResultSet rs = conn.createStatement().executeQuery("select 'x'");
        assertTrue(rs instanceof AvailableResultSet);
        assertTrue(rs.next());
        // Even through the wrapper, getInt on non-numeric text still throws, with SQLState 22003.
        assertEquals("22003", assertThrows(SQLException.class, () -> rs.getInt(1)).getSQLState());
        assertTrue(conn.prepareStatement("select 1").getMetaData() instanceof AvailableResultSetMetaData);
        Connection slave = conn.getSlaveConnection("slave0");
        conn.close();
        assertTrue(conn.isClosed());
        // Closing the dispatch connection also closes its standby connection.
        assertTrue(slave.isClosed());
    }

    @Test
    public void routingRules() throws Exception {
        // masterKeyword and the blackList and masterFunctionList functions force the master.
        // whiteList names the functions a standby read may use. tmp_d is treated as a temp table,
        // and set_config is sent to every node.
        try (DispatchConnection conn = connect("masterKeyword", "/*master*/", "blackList", "pg_backend_pid",
                "masterFunctionList", "timeofday", "whiteList", "inet_server_port;abs;pg_backend_pid;timeofday;current_setting",
                "tempTables", "tmp_d", "allSendFunctionList", "set_config")) {
            Statement st = conn.createStatement();
            assertEquals("54322", one(st, "select inet_server_port(), abs(1)"));
            assertEquals("54321", one(st, "/*master*/ select inet_server_port()"));
            assertEquals("54321", one(st, "select inet_server_port(), pg_backend_pid()"));
            assertEquals("54321", one(st, "select inet_server_port(), timeofday()"));
            // version() is not in the whiteList, so the query is kept on the master.
            assertEquals("54321", one(st, "select inet_server_port(), version()"));
            st.execute("create temp table tmp_d as select 1");
            // A temp table exists only on the master, so queries naming it are sent there.
            assertEquals("54321", one(st, "select inet_server_port() from tmp_d"));
            one(st, "select set_config('application_name', 'everywhere', false)");
            // set_config reached both nodes: the standby answers with the new name, and the master
            // confirms it below.
            assertEquals("everywhere54322", one(st, "select current_setting('application_name') || inet_server_port()"));
            assertEquals("everywhere", one(st, "/*master*/ select current_setting('application_name')"));
        }
        // A load rate of 100 sends even plain reads to the master.
        try (DispatchConnection conn = connect("HOSTLOADRATE", "100")) {
            assertEquals("54321", one(conn.createStatement(), "select inet_server_port()"));
        }
        try (DispatchConnection conn = connect("isZeroResend", "true")) {
            Statement st = conn.createStatement();
            // With isZeroResend, a read that returns no rows on the standby is sent again to the
            // master. Here the master returns a row, because it is not in recovery.
            assertEquals("54321", one(st, "select inet_server_port() where not pg_is_in_recovery()"));
            assertEquals("54322", one(st, "select inet_server_port()"));
        }
    }

    @Test
    public void stableSlaveKey() throws Exception {
        try (DispatchConnection conn = connect("STABLE_SLAVE", "true")) {
            // With one standby configured, the stable key picks index 0; with none, it is -1 and
            // reads stay on the master.
            assertEquals(0, conn.stable_slave_key);
            assertEquals("54322", one(conn.createStatement(), "select inet_server_port()"));
        }
        try (DispatchConnection conn = connect(PORT1, 0, "alone", "STABLE_SLAVE", "true")) {
            assertEquals(-1, conn.stable_slave_key);
            assertEquals("54321", one(conn.createStatement(), "select inet_server_port()"));
        }
    }

    @Test
    public void aLostMasterIsRebuiltAndOnlyAnAutocommitReadIsSentAgain() throws Exception {
        // The admin connection terminates the dispatch connection's master backend from outside.
        // HOSTLOADRATE 100 keeps reads on that master, so the kill is seen.
        try (DispatchConnection conn = connect("HOSTLOADRATE", "100");
             Connection admin = DriverManager.getConnection(TestCluster.url(PORT1))) {
            Statement st = conn.createStatement();
            st.executeUpdate("create table if not exists dispatch_t (i int)");
            PreparedStatement kill = admin.prepareStatement("select pg_terminate_backend(?)");
            kill.setInt(1, conn.getBackendPID());
            kill.executeQuery();
            // An autocommit read over the killed session is transparently sent again on a rebuilt
            // connection.
            assertEquals("54321", one(st, "select inet_server_port()"));
            kill.setInt(1, conn.getBackendPID());
            kill.executeQuery();
            try {
                // A write over the killed session is not sent again; the caller gets an error
                // instead.
                st.executeUpdate("insert into dispatch_t values (3)");
                fail("a write was sent again");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("cannot be sent again"));
            }
            // The connection was rebuilt by the failed attempt, so the same write now succeeds.
            assertEquals(1, st.executeUpdate("insert into dispatch_t values (3)"));
        }
    }

    @Test
    public void functionListsAndSlaveInfo() throws Exception {
        try (DispatchConnection conn = connect()) {
            // Names are split on ';'. Unquoted parts are lower-cased, and quoted parts keep their
            // case with the quotes removed, so "Bar"x becomes Barx.
            assertEquals(Arrays.asList("foo", "Barx", "baz"), conn.initFunctionList("Foo;\"Bar\"x;BAZ"));
            assertNull(conn.initFunctionList(null));
            Properties props = new Properties();
            KBProperty.KB_HOST.set(props, HOST);
            KBProperty.KB_PORT.set(props, "1");
            KBProperty.SLAVE_ADD.set(props, "h2,h3");
            KBProperty.SLAVE_PORT.set(props, "2");
            KBProperty.NODE_LIST.set(props, "a,b,c");
            // The node list must agree in count with the master and standby entries; each of these
            // combinations is rejected.
            assertInvalid(conn, props);
            KBProperty.SLAVE_PORT.set(props, "2,3");
            KBProperty.NODE_LIST.set(props, "a,b");
            assertInvalid(conn, props);
            KBProperty.NODE_LIST.set(props, "");
            assertInvalid(conn, props);
            KBProperty.NODE_LIST.set(props, "a,b,b");
            // Three node names with a repeat are accepted; the test pins the resulting standby
            // count and its ADDRESS value.
            conn.initSlavesInfo(props);
            assertEquals(1, conn.slaveCount);
            assertEquals("h2,h3", conn.slaveConnInfo.get("slave0").get("ADDRESS"));
        }
    }

    private static void assertInvalid(DispatchConnection conn, Properties props) {
        try {
            conn.initSlavesInfo(props);
            fail("accepted " + props);
        } catch (SQLException e) {
            // Rejected slave settings are reported with SQLState 22023.
            assertEquals("22023", e.getSQLState());
        }
    }
}

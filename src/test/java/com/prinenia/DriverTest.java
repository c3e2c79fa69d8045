/*
 * Checks the plain driver against a running server. The first test covers transactions and
 * savepoints on one connection; the second covers URL parsing, refusal of foreign URLs, and a
 * rejected login.
 */
package com.prinenia;

import com.prinenia.jdbc.KbConnection;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DriverTest {

    @Test
    public void plainConnectionQueriesWritesAndRollsBackToSavepoint() throws Exception {
        try (Connection conn = DriverManager.getConnection(TestCluster.url(TestCluster.PORT1))) {
            // With no failover options, DriverManager hands back a plain KbConnection.
            assertTrue(conn instanceof KbConnection);
            Statement st = conn.createStatement();
            st.execute("create temp table driver_t (id int, name text)");
            conn.setAutoCommit(false);
            PreparedStatement ps = conn.prepareStatement("insert into driver_t values (?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, "kept");
            ps.executeUpdate();
            conn.commit();
            Savepoint sp = conn.setSavepoint();
            ps.setInt(1, 2);
            ps.setString(2, "dropped");
            ps.executeUpdate();
            // Only row 2, inserted after the savepoint, is undone; row 1 was committed before the
            // savepoint, so the query finds exactly one row.
            conn.rollback(sp);
            conn.commit();
            ResultSet rs = st.executeQuery("select id, name from driver_t order by id");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertEquals("kept", rs.getString(2));
            assertFalse(rs.next());
        }
    }

    @Test
    public void urlRulesAndWrongPassword() throws Exception {
        Driver driver = new Driver();
        // A URL of another scheme gives null, not an exception, so DriverManager can try other
        // drivers.
        assertNull(driver.connect("jdbc:other://127.0.0.1/test", new Properties()));
        Properties props = Driver.parseURL("jdbc:prinenia://h1:1,h2/db?failoverType=select&a%3Db=c", new Properties());
        assertEquals("h1,h2", KBProperty.KB_HOST.get(props));
        // A host without a port gets 5432, so h1:1,h2 gives ports 1,5432, paired with the hosts by
        // position.
        assertEquals("1,5432", KBProperty.KB_PORT.get(props));
        assertEquals("db", Driver.database(props));
        assertEquals("select", KBProperty.FAILOVER_TYPE.get(props));
        // Query keys are URL-decoded, so a%3Db becomes the key a=b.
        assertEquals("c", props.getProperty("a=b"));
        assertEquals(2, Driver._hostSpecs(props).length);
        try {
            DriverManager.getConnection("jdbc:prinenia://127.0.0.1:54321/test?user=pwuser&password=wrong");
            fail("a wrong password must fail");
        } catch (SQLException e) {
            // 28P01 is the server's invalid-password state, and it reaches the caller unchanged.
            assertEquals("28P01", e.getSQLState());
        }
    }
}

/*
 * Checks that results from a statement on node 1 report their row count and link back to the
 * statement and connection that produced them. It also checks that settings and bound values
 * recorded on an already closed statement can be carried onto a fresh one through the copy
 * methods. Values dropped by clearParameters are not carried over, and a callable statement can
 * take its out registrations from another.
 */
package com.prinenia.jdbc;

import com.prinenia.TestCluster;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class KbStatementTest {

    @Test
    public void resultsKnowTheirStatementAndRowCount() throws Exception {
        try (Connection conn = DriverManager.getConnection(TestCluster.url(TestCluster.PORT1))) {
            Statement st = conn.createStatement();
            KbResultSet rs = (KbResultSet) st.executeQuery("select generate_series(1, 3)");
            assertEquals(3, rs.getTupleCount());
            assertSame(st, rs.getStatement());
            assertSame(conn, rs.getStatement().getConnection());
            // A query that matches nothing still gives a result set, and its tuple count is zero.
            assertEquals(0, ((KbResultSet) st.executeQuery("select 1 where false")).getTupleCount());
        }
    }

    @Test
    public void copiedStatementRunsWithTheRecordedParametersAndSettings() throws Exception {
        try (Connection conn = DriverManager.getConnection(TestCluster.url(TestCluster.PORT1))) {
            String sql = "select x from generate_series(?::int, ?::int) x";
            KbPreparedStatement old = (KbPreparedStatement) conn.prepareStatement(sql);
            old.setInt(1, 5);
            old.setInt(2, 7);
            // The series yields 5, 6 and 7, but max rows 2 limits the result to 5 and 6.
            old.setMaxRows(2);
            // The source is closed before copying, so the recorded information must outlive close.
            old.close();

            KbPreparedStatement next = (KbPreparedStatement) conn.prepareStatement(sql);
            next.copyStatementInfo(old);
            next.copyPreparedStatementInfo(old);
            ResultSet rs = next.executeQuery();
            assertTrue(rs.next());
            assertEquals(5, rs.getInt(1));
            assertTrue(rs.next());
            // No third row means max rows 2 came across with the copy, not just the two
            // parameters.
            assertFalse(rs.next());

            // what clearParameters dropped is not copied
            next.clearParameters();
            KbPreparedStatement third = (KbPreparedStatement) conn.prepareStatement(sql);
            // Only prepared-statement information is copied here, and from the statement whose
            // parameters were just cleared.
            third.copyPreparedStatementInfo(next);
            try {
                third.executeQuery();
                fail("parameters were copied after clearParameters");
            } catch (SQLException expected) {
                // no value for parameter 1
            }

            KbCallableStatement call = (KbCallableStatement) conn.prepareCall("{? = call upper(?)}");
            call.registerOutParameter(1, Types.VARCHAR);
            call.setString(2, "abc");
            KbCallableStatement again = (KbCallableStatement) conn.prepareCall("{? = call upper(?)}");
            // Copies the bound value for parameter 2. The next line copies the out registration of
            // parameter 1, which getString(1) needs after execute.
            again.copyPreparedStatementInfo(call);
            again.copyCallableStatementInfo(call);
            again.execute();
            assertEquals("ABC", again.getString(1));
        }
    }
}

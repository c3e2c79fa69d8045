/*
 * Checks precision, scale, display size and column size from SQLServerTypeInfoCache, called
 * directly on node 1's type info with an oid and typmod. It then checks that column metadata on a
 * SQL Server–compatible port follows the same rules, both with and without a failover setting.
 * Node 1's own metadata for the same query keeps its plain answers. One connection and one table
 * are opened for the whole class and shared by every test.
 */
package com.prinenia.jdbc;

import com.prinenia.TestCluster;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.Struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The SQL Server size rules, over a real connection's type info (node 1 is in PostgreSQL mode), and
 * through the Driver on the stand-in in SQL Server mode.
 */
public class SQLServerTypeInfoCacheTest {
    private static KbConnection conn;
    private static SQLServerTypeInfoCache table;

    @BeforeClass
    public static void open() throws Exception {
        conn = DriverManager.getConnection(TestCluster.url(TestCluster.PORT1)).unwrap(KbConnection.class);
        table = new SQLServerTypeInfoCache(conn.getTypeInfo(), conn);
    }

    @AfterClass
    public static void close() throws Exception {
        conn.close();
    }

    /**
     * Order is precision, scale, display size, column size, which assertSizes relies on.
     */
    private static int[] sizes(int oid, int typmod) {
        return new int[]{table.getPrecision(oid, typmod, conn), table.getScale(oid, typmod, conn),
                table.getDisplaySize(oid, typmod, conn), table.getColumnSize(oid, typmod, conn)};
    }

    /**
     * Column size is expected to equal precision in every case.
     */
    private static void assertSizes(int oid, int typmod, int precision, int scale, int display) {
        int[] s = sizes(oid, typmod);
        assertEquals("precision", precision, s[0]);
        assertEquals("scale", scale, s[1]);
        assertEquals("display size", display, s[2]);
        assertEquals("column size", precision, s[3]);
    }

    @Test
    public void typeTable() throws Exception {
        // 655366 is (10 << 16) + 6, that is precision 10 and scale 2 plus 4, in the same form as
        // the (12 << 16) + 4 used below.
        assertSizes(1700, 655366, 10, 2, 12);  // numeric(10,2)
        // The typmod of 54 carries the length 50 plus 4.
        assertSizes(1043, 54, 50, 0, 50);      // varchar(50)
        assertSizes(7690, -1, 27, 7, 27);      // datetime2
        assertSizes(7881, -1, 23, 3, 23);      // datetime
        assertSizes(1231, 655366, 10, 2, 12);  // numeric[] answers as numeric
        // The raw type's oid is looked up on the connection, not fixed, so it is fetched at run
        // time.
        int raw = conn.getDynamicOid().ORACLE_RAW;
        assertEquals(0, table.getPrecision(raw, 14, conn));
        assertEquals(10, table.getDisplaySize(raw, 14, conn));
        assertEquals(Integer.MAX_VALUE, table.getDisplaySize(raw, -1, conn));
    }

    @Test
    public void sizeRules() throws Exception {
        // numeric without typmod; scale 0 shows 20 wide, or sign and digits where they need more
        assertSizes(1700, -1, 0, 0, 131089);
        // Twelve digits fit in the 20-wide default. Thirty digits need 31, one place for a sign
        // plus the digits.
        assertSizes(1700, (12 << 16) + 4, 12, 0, 20);
        assertSizes(1700, (30 << 16) + 4, 30, 0, 31);
        // the 8000-character cutoff
        assertSizes(1043, 8004, 8000, 0, 8000);
        assertSizes(1043, 8005, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        assertSizes(1043, -1, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        // time types' fractional digits
        assertSizes(7690, 3, 23, 3, 23);       // datetime2(3)
        // datetime2 shrinks from 27 at seven digits to 23 at three and 19 at none.
        assertSizes(7690, 0, 19, 0, 19);
        assertSizes(7755, -1, 16, 7, 16);      // time
        assertSizes(1114, -1, 29, 6, 29);      // timestamp
        assertSizes(1114, 1, 25, 1, 25);
        assertSizes(1184, 3, 32, 3, 32);       // timestamptz(3)
    }

    /**
     * Column 3 is longer than 8000 characters, so SQL Server mode reports it as unlimited, while
     * node 1 reports 9000.
     */
    private static final String SIZES = "select 1.5::numeric(10,2), 'a'::varchar(50), 'b'::varchar(9000),"
            + " now()::timestamp(3)";

    @Test
    public void resultSizesInSqlServerMode() throws Exception {
        String url = TestCluster.url(TestCluster.PORT_SQLSERVER);
        try (Connection plain = DriverManager.getConnection(url);
             Connection taf = DriverManager.getConnection(url + "&failoverType=select")) {
            assertEquals("sqlserver", plain.unwrap(KbConnection.class).getCompatibleLevel());
            for (Connection c : new Connection[]{plain, taf}) {
                ResultSetMetaData md = c.createStatement().executeQuery(SIZES).getMetaData();
                // These are precision, scale and display of numeric(10,2), precision of
                // varchar(50), precision and display of varchar(9000), and scale of timestamp(3).
                assertArrayEquals(new int[]{10, 2, 12, 50, Integer.MAX_VALUE, Integer.MAX_VALUE, 3},
                        new int[]{md.getPrecision(1), md.getScale(1), md.getColumnDisplaySize(1), md.getPrecision(2),
                                md.getPrecision(3), md.getColumnDisplaySize(3), md.getScale(4)});
            }
        }
        // node 1 answers as pgjdbc does
        ResultSetMetaData md = conn.createStatement().executeQuery(SIZES).getMetaData();
        assertArrayEquals(new int[]{9000, 9000}, new int[]{md.getPrecision(3), md.getColumnDisplaySize(3)});
    }

    @Test
    public void compositeBooleanInSqlServerMode() throws Exception {
        try (Connection c = DriverManager.getConnection(TestCluster.url(TestCluster.PORT_SQLSERVER))) {
            // The type is created in an open transaction and rolled back at the end, so it does
            // not persist on that port.
            c.setAutoCommit(false);
            c.createStatement().execute("create type st_flags as (a boolean, b boolean)");
            java.sql.ResultSet rs = c.createStatement().executeQuery("select row(true, false)::st_flags");
            rs.next();
            // In SQL Server mode the boolean attributes must still come back as Java Booleans.
            assertArrayEquals(new Object[]{true, false}, ((Struct) rs.getObject(1)).getAttributes());
            c.rollback();
        }
    }
}

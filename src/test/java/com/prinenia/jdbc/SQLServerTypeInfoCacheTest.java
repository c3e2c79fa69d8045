package com.prinenia.jdbc;

import com.prinenia.TestCluster;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.DriverManager;

import static org.junit.Assert.assertEquals;

/**
 * The SQL Server size rules, over a real connection's type info (node 1 is in PostgreSQL mode).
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

    private static int[] sizes(int oid, int typmod) {
        return new int[]{table.getPrecision(oid, typmod, conn), table.getScale(oid, typmod, conn),
                table.getDisplaySize(oid, typmod, conn), table.getColumnSize(oid, typmod, conn)};
    }

    private static void assertSizes(int oid, int typmod, int precision, int scale, int display) {
        int[] s = sizes(oid, typmod);
        assertEquals("precision", precision, s[0]);
        assertEquals("scale", scale, s[1]);
        assertEquals("display size", display, s[2]);
        assertEquals("column size", precision, s[3]);
    }

    @Test
    public void typeTable() throws Exception {
        assertSizes(1700, 655366, 10, 2, 12);  // numeric(10,2)
        assertSizes(1043, 54, 50, 0, 50);      // varchar(50)
        assertSizes(7690, -1, 27, 7, 27);      // datetime2
        assertSizes(7881, -1, 23, 3, 23);      // datetime
        assertSizes(1231, 655366, 10, 2, 12);  // numeric[] answers as numeric
        int raw = conn.getDynamicOid().ORACLE_RAW;
        assertEquals(0, table.getPrecision(raw, 14, conn));
        assertEquals(10, table.getDisplaySize(raw, 14, conn));
        assertEquals(Integer.MAX_VALUE, table.getDisplaySize(raw, -1, conn));
    }

    @Test
    public void sizeRules() throws Exception {
        // numeric without typmod; scale 0 shows 20 wide
        assertSizes(1700, -1, 0, 0, 131089);
        assertSizes(1700, (12 << 16) + 4, 12, 0, 20);
        // the 8000-character cutoff
        assertSizes(1043, 8004, 8000, 0, 8000);
        assertSizes(1043, 8005, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        assertSizes(1043, -1, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        // time types' fractional digits
        assertSizes(7690, 3, 23, 3, 23);       // datetime2(3)
        assertSizes(7690, 0, 19, 0, 19);
        assertSizes(7755, -1, 16, 7, 16);      // time
        assertSizes(1114, -1, 29, 6, 29);      // timestamp
        assertSizes(1114, 1, 25, 1, 25);
        assertSizes(1184, 3, 32, 3, 32);       // timestamptz(3)
    }
}

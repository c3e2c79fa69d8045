/*
 * Tests reading, writing and parsing composite values on node 1 using three types that are created
 * before each test. The types are created inside a transaction that is never committed, so each
 * test's types vanish when the transaction is rolled back after it. One test reads a server-built
 * row, one writes a driver-built struct as text and has the server cast it back, and one feeds
 * composite text straight into the KbStruct constructor.
 */
package com.prinenia.jdbc;

import com.prinenia.TestCluster;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Composite values on node 1: the types live in a transaction that is rolled back.
 */
public class KbStructTest {
    private Connection conn;

    @Before
    public void createTypes() throws Exception {
        conn = DriverManager.getConnection(TestCluster.url(TestCluster.PORT1));
        // Without this the create type below would commit at once and the rollback in dropTypes
        // could not remove the types.
        conn.setAutoCommit(false);
        // In st_addr, index 9 is a nested st_inner, index 10 an int array and index 11 is left
        // null in every test.
        conn.createStatement().execute("create type st_inner as (n int, s text);"
                + "create type st_addr as (id int, big bigint, amount numeric(10,2), note text, raw bytea,"
                + " day date, at time, ts timestamp, ok boolean, inner_v st_inner, nums int[], gone int, last text);"
                + "create type st_flat as (a text, b int, c text)");
    }

    @After
    public void dropTypes() throws Exception {
        // Rolls back before closing so the types created in createTypes are discarded.
        conn.rollback();
        conn.close();
    }

    /**
     * Builds the struct from text on the client, looking up the named type through the
     * connection's type info, so no query runs.
     */
    private KbStruct parse(String type, String text) throws Exception {
        KbConnection kb = conn.unwrap(KbConnection.class);
        return new KbStruct(kb, type, kb.getTypeInfo().getKBType(type), text);
    }

    /**
     * expr must hold exactly one placeholder, bound as a string, and its first result column must
     * be a composite.
     */
    private Object[] readBack(String expr, String value) throws Exception {
        PreparedStatement ps = conn.prepareStatement("select " + expr);
        ps.setString(1, value);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        return ((Struct) rs.getObject(1)).getAttributes();
    }

    @Test
    public void readsCompositeColumn() throws Exception {
        ResultSet rs = conn.createStatement().executeQuery("select row(1, 9000000000, 12.5, 'say \"hi\", bye',"
                + " '\\x0102'::bytea, date '2024-01-02', time '10:11:12', timestamp '2024-01-02 10:11:12.5', true,"
                + " row(2, 'in a \"box\"')::st_inner, array[3,4], null, 'end')::st_addr");
        assertTrue(rs.next());
        KbStruct s = (KbStruct) rs.getObject(1);
        Object[] a = s.getAttributes();
        assertEquals(1, a[0]);
        assertEquals(9000000000L, a[1]);
        // The column is numeric(10,2), so 12.5 comes back as 12.50, and BigDecimal equality
        // depends on scale.
        assertEquals(new BigDecimal("12.50"), a[2]);
        assertEquals("say \"hi\", bye", a[3]);
        assertArrayEquals(new byte[]{1, 2}, (byte[]) a[4]);
        assertEquals(Date.valueOf("2024-01-02"), a[5]);
        assertEquals(Time.valueOf("10:11:12"), a[6]);
        assertEquals(Timestamp.valueOf("2024-01-02 10:11:12.5"), a[7]);
        assertEquals(Boolean.TRUE, a[8]);
        assertArrayEquals(new Object[]{2, "in a \"box\""}, ((Struct) a[9]).getAttributes());
        assertArrayEquals(new Integer[]{3, 4}, (Object[]) ((Array) a[10]).getArray());
        assertNull(a[11]);
        assertEquals("end", a[12]);

        // Metadata columns are 1-based, so column 3 is amount (attribute index 2) and column 10 is
        // inner_v.
        ResultSetMetaData md = s.getMetaData();
        assertEquals(13, md.getColumnCount());
        assertEquals("amount", md.getColumnName(3));
        assertEquals("numeric", md.getColumnTypeName(3));
        assertEquals(Types.STRUCT, md.getColumnType(10));
        assertEquals("public", s.getSchema());
        assertEquals("public.st_addr", s.getFullTypeName());
    }

    @Test
    public void writesCompositeBack() throws Exception {
        // The backslash in the inner text has to survive two levels of quoting in the outer text
        // form.
        Struct inner = conn.createStruct("st_inner", new Object[]{2, "x\\y"});
        Object[] values = {1, 9000000000L, new BigDecimal("12.50"), "say \"hi\", bye", null,
                Date.valueOf("2024-01-02"), Time.valueOf("10:11:12"), Timestamp.valueOf("2024-01-02 10:11:12.5"),
                false, inner, new int[]{3, 4}, null, "end"};
        Struct s = conn.createStruct("st_addr", values);
        // The struct's text form is sent as a string parameter, and the server's cast parses it
        // back into st_addr.
        Object[] back = readBack("cast(? as st_addr)", s.toString());
        // Indexes 9 and 10 are skipped because a nested struct and an array are not equal by
        // equals. They are compared by contents below, where int[] comes back as Integer values.
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12}) {
            assertEquals("attribute " + i, values[i], back[i]);
        }
        assertArrayEquals(new Object[]{2, "x\\y"}, ((Struct) back[9]).getAttributes());
        assertArrayEquals(new Integer[]{3, 4}, (Object[]) ((Array) back[10]).getArray());
    }

    @Test
    public void parsingRules() throws Exception {
        // a quote inside (doubled), a value in quotes (tripled), a comma inside quotes
        assertArrayEquals(new Object[]{"a\"b", 1, "\"x\""}, parse("st_flat", "(\"a\"\"b\",1,\"\"\"x\"\"\")").getAttributes());
        // The doubled quotes in the Java literal give "x" with quotes around it, while c,d stays
        // one field because it is quoted.
        assertArrayEquals(new Object[]{"\"x\"", 1, "c,d"}, parse("st_flat", "(\"\"\"x\"\"\",1,\"c,d\")").getAttributes());
        // empty fields are null, an empty string in quotes is empty
        assertArrayEquals(new Object[]{null, null, null}, parse("st_flat", "(,,)").getAttributes());
        // A field with nothing between commas is null, but two quotes with nothing between them
        // are an empty string.
        assertArrayEquals(new Object[]{"", null, ""}, parse("st_flat", "(\"\",,\"\")").getAttributes());
        // a nested composite, and text as the server writes it
        Object[] a = parse("st_addr", "(1,,,\"q \"\"r\"\"\",,,,,,\"(2,\"\"p, \"\"\"\"o\"\"\"\"\"\")\",,,x)").getAttributes();
        // Six commas after the quoted field leave attributes 4 to 8 empty, so the nested value
        // lands at index 9 and x at index 12. Undoubling the quotes once gives (2,"p, ""o"""),
        // which the nested parse turns into p, "o".
        assertEquals("q \"r\"", a[3]);
        assertArrayEquals(new Object[]{2, "p, \"o\""}, ((Struct) a[9]).getAttributes());
        assertEquals("x", a[12]);
    }
}

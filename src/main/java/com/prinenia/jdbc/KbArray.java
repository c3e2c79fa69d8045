/*
 * Exposes an array literal as a JDBC Array by building a pgjdbc PgArray from the oid and the text
 * and handing every call to it, so parsing, element types, type maps, slicing and free all follow
 * pgjdbc's rules.
 */
package com.prinenia.jdbc;

import com.prinenia.core.BaseConnection;
import org.postgresql.jdbc.PgArray;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * An array value given as its text literal (as it appears inside a composite). Parsing and
 * element conversion are pgjdbc's PgArray's, on the connection's pgjdbc connection.
 */
public class KbArray implements Array {
    private final PgArray array;

    /**
     * conn must unwrap to a KbConnection; the PgArray is built on that connection's pgjdbc
     * connection, not on conn itself, so pgjdbc's own type table and settings decode the elements.
     */
    public KbArray(BaseConnection conn, int oid, String text) throws SQLException {
        this.array = new PgArray(conn.unwrap(KbConnection.class).getPgConnection(), oid, text);
    }

    @Override
    public String getBaseTypeName() throws SQLException {
        return array.getBaseTypeName();
    }

    @Override
    public int getBaseType() throws SQLException {
        return array.getBaseType();
    }

    @Override
    public Object getArray() throws SQLException {
        return array.getArray();
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        return array.getArray(map);
    }

    /**
     * index is 1-based, as java.sql.Array lays down, and the slice runs from index for count
     * elements; pgjdbc checks the bounds.
     */
    @Override
    public Object getArray(long index, int count) throws SQLException {
        return array.getArray(index, count);
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return array.getArray(index, count, map);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return array.getResultSet();
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        return array.getResultSet(map);
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        return array.getResultSet(index, count);
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return array.getResultSet(index, count, map);
    }

    /**
     * After free, whether later calls fail is decided by the PgArray.
     */
    @Override
    public void free() throws SQLException {
        array.free();
    }

    /** The array literal. */
    @Override
    public String toString() {
        return array.toString();
    }
}

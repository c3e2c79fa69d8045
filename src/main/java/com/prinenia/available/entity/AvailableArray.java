package com.prinenia.available.entity;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Forwards every call to the wrapped Array. A failure is first handed to ExceptionHandler with the
 * owning connection, then rethrown.
 */
public class AvailableArray extends AvailableWrapper implements Array {

    private final Array array;

    public AvailableArray(Array array, Connection connection) {
        super(connection);
        this.array = array;
    }

    @Override
    public void free() throws SQLException {
        call(() -> {
            array.free();
            return null;
        });
    }

    @Override
    public Object getArray() throws SQLException {
        return call(() -> array.getArray());
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        return call(() -> array.getArray(map));
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return call(() -> array.getArray(index, count, map));
    }

    @Override
    public Object getArray(long index, int count) throws SQLException {
        return call(() -> array.getArray(index, count));
    }

    @Override
    public int getBaseType() throws SQLException {
        return call(() -> array.getBaseType());
    }

    @Override
    public String getBaseTypeName() throws SQLException {
        return call(() -> array.getBaseTypeName());
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return call(() -> array.getResultSet());
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        return call(() -> array.getResultSet(map));
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return call(() -> array.getResultSet(index, count, map));
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        return call(() -> array.getResultSet(index, count));
    }
}

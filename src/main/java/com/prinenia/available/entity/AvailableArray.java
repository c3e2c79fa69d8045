package com.prinenia.available.entity;

import com.prinenia.available.util.ExceptionHandler;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Forwards every call to the wrapped Array. A failure is first handed to ExceptionHandler with the
 * owning connection, then rethrown.
 */
public class AvailableArray implements Array {

    private final Array array;

    private final Connection connection;

    public AvailableArray(Array array, Connection connection) {
        this.array = array;
        this.connection = connection;
    }

    @Override
    public void free() throws SQLException {
        try {
            array.free();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public Object getArray() throws SQLException {
        try {
            return array.getArray();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        try {
            return array.getArray(map);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        try {
            return array.getArray(index, count, map);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public Object getArray(long index, int count) throws SQLException {
        try {
            return array.getArray(index, count);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int getBaseType() throws SQLException {
        try {
            return array.getBaseType();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public String getBaseTypeName() throws SQLException {
        try {
            return array.getBaseTypeName();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        try {
            return array.getResultSet();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        try {
            return array.getResultSet(map);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        try {
            return array.getResultSet(index, count, map);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        try {
            return array.getResultSet(index, count);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }
}

package com.prinenia.available.entity;

import com.prinenia.available.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Forwards every call to the wrapped ResultSetMetaData. A failure is first handed to
 * ExceptionHandler with the owning connection, then rethrown.
 */
public class AvailableResultSetMetaData implements ResultSetMetaData {

    private final ResultSetMetaData metaData;

    private final Connection connection;

    public AvailableResultSetMetaData(ResultSetMetaData metaData, Connection connection) {
        this.metaData = metaData;
        this.connection = connection;
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        try {
            return metaData.getCatalogName(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        try {
            return metaData.getColumnClassName(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int getColumnCount() throws SQLException {
        try {
            return metaData.getColumnCount();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            return metaData.getColumnDisplaySize(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        try {
            return metaData.getColumnLabel(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        try {
            return metaData.getColumnName(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        try {
            return metaData.getColumnType(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        try {
            return metaData.getColumnTypeName(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        try {
            return metaData.getPrecision(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int getScale(int column) throws SQLException {
        try {
            return metaData.getScale(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        try {
            return metaData.getSchemaName(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public String getTableName(int column) throws SQLException {
        try {
            return metaData.getTableName(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        try {
            return metaData.isAutoIncrement(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            return metaData.isCaseSensitive(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        try {
            return metaData.isCurrency(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        try {
            return metaData.isDefinitelyWritable(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int isNullable(int column) throws SQLException {
        try {
            return metaData.isNullable(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        try {
            return metaData.isReadOnly(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        try {
            return metaData.isSearchable(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        try {
            return metaData.isSigned(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try {
            return metaData.isWrapperFor(iface);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        try {
            return metaData.isWritable(column);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            return metaData.unwrap(iface);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }
}

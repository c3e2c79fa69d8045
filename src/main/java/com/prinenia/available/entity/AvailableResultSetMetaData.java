package com.prinenia.available.entity;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Forwards every call to the wrapped ResultSetMetaData. A failure is first handed to
 * ExceptionHandler with the owning connection, then rethrown.
 */
public class AvailableResultSetMetaData extends AvailableWrapper implements ResultSetMetaData {

    private final ResultSetMetaData metaData;

    public AvailableResultSetMetaData(ResultSetMetaData metaData, Connection connection) {
        super(connection);
        this.metaData = metaData;
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        return call(() -> metaData.getCatalogName(column));
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        return call(() -> metaData.getColumnClassName(column));
    }

    @Override
    public int getColumnCount() throws SQLException {
        return call(() -> metaData.getColumnCount());
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        return call(() -> metaData.getColumnDisplaySize(column));
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return call(() -> metaData.getColumnLabel(column));
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return call(() -> metaData.getColumnName(column));
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return call(() -> metaData.getColumnType(column));
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return call(() -> metaData.getColumnTypeName(column));
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        return call(() -> metaData.getPrecision(column));
    }

    @Override
    public int getScale(int column) throws SQLException {
        return call(() -> metaData.getScale(column));
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        return call(() -> metaData.getSchemaName(column));
    }

    @Override
    public String getTableName(int column) throws SQLException {
        return call(() -> metaData.getTableName(column));
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return call(() -> metaData.isAutoIncrement(column));
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        return call(() -> metaData.isCaseSensitive(column));
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        return call(() -> metaData.isCurrency(column));
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return call(() -> metaData.isDefinitelyWritable(column));
    }

    @Override
    public int isNullable(int column) throws SQLException {
        return call(() -> metaData.isNullable(column));
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        return call(() -> metaData.isReadOnly(column));
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        return call(() -> metaData.isSearchable(column));
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        return call(() -> metaData.isSigned(column));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return call(() -> metaData.isWrapperFor(iface));
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        return call(() -> metaData.isWritable(column));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return call(() -> metaData.unwrap(iface));
    }
}

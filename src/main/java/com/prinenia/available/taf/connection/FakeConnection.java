package com.prinenia.available.taf.connection;

import com.prinenia.util.GT;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Stands in the main slot of a TafConnection after a failed connect. It reports itself closed and
 * not valid, close() does nothing, and every other call fails with CONNECTION_DOES_NOT_EXIST.
 */
public class FakeConnection implements Connection {

    private static final String MESSAGE = GT.tr("The connection is not available.");

    private KSQLException notAvailable() {
        return new KSQLException(MESSAGE, KSQLState.CONNECTION_DOES_NOT_EXIST);
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void clearWarnings() throws SQLException {
        throw notAvailable();
    }

    @Override
    public void close() throws SQLException {
        // Nothing was opened, so there is nothing to close.
    }

    @Override
    public void commit() throws SQLException {
        throw notAvailable();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw notAvailable();
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw notAvailable();
    }

    @Override
    public Clob createClob() throws SQLException {
        throw notAvailable();
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw notAvailable();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw notAvailable();
    }

    @Override
    public Statement createStatement() throws SQLException {
        throw notAvailable();
    }

    @Override
    public Statement createStatement(int i, int i2, int i3) throws SQLException {
        throw notAvailable();
    }

    @Override
    public Statement createStatement(int i, int i2) throws SQLException {
        throw notAvailable();
    }

    @Override
    public Struct createStruct(String typeName, Object[] elements) throws SQLException {
        throw notAvailable();
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        throw notAvailable();
    }

    @Override
    public String getCatalog() throws SQLException {
        throw notAvailable();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw notAvailable();
    }

    @Override
    public String getClientInfo(String s) throws SQLException {
        throw notAvailable();
    }

    @Override
    public int getHoldability() throws SQLException {
        throw notAvailable();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        throw notAvailable();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw notAvailable();
    }

    @Override
    public String getSchema() throws SQLException {
        throw notAvailable();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        throw notAvailable();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw notAvailable();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        throw notAvailable();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return true;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        throw notAvailable();
    }

    @Override
    public boolean isValid(int i) throws SQLException {
        return false;
    }

    @Override
    public boolean isWrapperFor(Class<?> clazz) throws SQLException {
        throw notAvailable();
    }

    @Override
    public String nativeSQL(String s) throws SQLException {
        throw notAvailable();
    }

    @Override
    public CallableStatement prepareCall(String s, int i, int i2, int i3) throws SQLException {
        throw notAvailable();
    }

    @Override
    public CallableStatement prepareCall(String s, int i, int i2) throws SQLException {
        throw notAvailable();
    }

    @Override
    public CallableStatement prepareCall(String s) throws SQLException {
        throw notAvailable();
    }

    @Override
    public PreparedStatement prepareStatement(String s, int[] ints) throws SQLException {
        throw notAvailable();
    }

    @Override
    public PreparedStatement prepareStatement(String s, String[] strings) throws SQLException {
        throw notAvailable();
    }

    @Override
    public PreparedStatement prepareStatement(String s, int i, int i2, int i3) throws SQLException {
        throw notAvailable();
    }

    @Override
    public PreparedStatement prepareStatement(String s, int i, int i2) throws SQLException {
        throw notAvailable();
    }

    @Override
    public PreparedStatement prepareStatement(String s, int i) throws SQLException {
        throw notAvailable();
    }

    @Override
    public PreparedStatement prepareStatement(String s) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void rollback() throws SQLException {
        throw notAvailable();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void setAutoCommit(boolean b) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void setCatalog(String s) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException(MESSAGE, KSQLState.CONNECTION_DOES_NOT_EXIST.getState(), null);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException(MESSAGE, KSQLState.CONNECTION_DOES_NOT_EXIST.getState(), null);
    }

    @Override
    public void setHoldability(int i) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int i) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void setReadOnly(boolean b) throws SQLException {
        throw notAvailable();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw notAvailable();
    }

    @Override
    public Savepoint setSavepoint(String s) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void setSchema(String s) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void setTransactionIsolation(int i) throws SQLException {
        throw notAvailable();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw notAvailable();
    }

    @Override
    public <T> T unwrap(Class<T> clazz) throws SQLException {
        throw notAvailable();
    }
}

package com.prinenia.available.taf.statement;

import com.prinenia.available.taf.connection.TafConnection;
import com.prinenia.dispatcher.executor.command.PrepareCallCommand;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A CallableStatement that, like TafPreparedStatement, runs every call through executeTemplet on
 * the statement that a PrepareCallCommand makes, so a call can be prepared again after failover.
 */
public class TafCallableStatement extends TafPreparedStatement implements CallableStatement {

    public TafCallableStatement(TafConnection _conn, String _sql) {
        super(_conn, _sql);
        createCommand = new PrepareCallCommand(_sql);
    }

    public TafCallableStatement(TafConnection _conn, String _sql, int _resultSetType, int _resultSetConcurrency) {
        super(_conn, _sql);
        createCommand = new PrepareCallCommand(_sql, _resultSetType, _resultSetConcurrency);
    }

    public TafCallableStatement(TafConnection _conn, String _sql, int _resultSetType, int _resultSetConcurrency,
            int _resultSetHoldability) {
        super(_conn, _sql);
        createCommand = new PrepareCallCommand(_sql, _resultSetType, _resultSetConcurrency, _resultSetHoldability);
    }

    /**
     * The body of one CallableStatement call, run on the statement that executeTemplet hands over.
     */
    private interface CallableBody<R> {
        R apply(CallableStatement cs) throws SQLException;
    }

    /**
     * Wraps one call as a command and runs it through executeTemplet, as each TafPreparedStatement
     * method does by hand.
     */
    private <R> R call(final String functionName, final CallableBody<R> body) throws SQLException {
        checkIsClosed_();
        ExecuteCommand<R> ec = new TafAbstractExecuteCommand<R>() {
            @Override
            public String getFunctionName() {
                return "TafCallableStatement." + functionName;
            }

            @Override
            public R execute(Statement t) throws SQLException {
                return body.apply((CallableStatement) t);
            }
        };
        return executeTemplet(ec);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        call("registerOutParameter", cs -> {
            cs.registerOutParameter(parameterName, sqlType);
            return null;
        });
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        call("registerOutParameter", cs -> {
            cs.registerOutParameter(parameterIndex, sqlType);
            return null;
        });
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        call("registerOutParameter", cs -> {
            cs.registerOutParameter(parameterName, sqlType, typeName);
            return null;
        });
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        call("registerOutParameter", cs -> {
            cs.registerOutParameter(parameterName, sqlType, scale);
            return null;
        });
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        call("registerOutParameter", cs -> {
            cs.registerOutParameter(parameterIndex, sqlType, typeName);
            return null;
        });
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        call("registerOutParameter", cs -> {
            cs.registerOutParameter(parameterIndex, sqlType, scale);
            return null;
        });
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        return call("getArray", cs -> cs.getArray(parameterName));
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        return call("getArray", cs -> cs.getArray(parameterIndex));
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return call("getBigDecimal", cs -> cs.getBigDecimal(parameterName));
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return call("getBigDecimal", cs -> cs.getBigDecimal(parameterIndex));
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return call("getBigDecimal", cs -> cs.getBigDecimal(parameterIndex, scale));
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        return call("getBlob", cs -> cs.getBlob(parameterName));
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        return call("getBlob", cs -> cs.getBlob(parameterIndex));
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        return call("getBoolean", cs -> cs.getBoolean(parameterName));
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        return call("getBoolean", cs -> cs.getBoolean(parameterIndex));
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        return call("getByte", cs -> cs.getByte(parameterName));
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        return call("getByte", cs -> cs.getByte(parameterIndex));
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        return call("getBytes", cs -> cs.getBytes(parameterName));
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        return call("getBytes", cs -> cs.getBytes(parameterIndex));
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        return call("getCharacterStream", cs -> cs.getCharacterStream(parameterName));
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return call("getCharacterStream", cs -> cs.getCharacterStream(parameterIndex));
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        return call("getClob", cs -> cs.getClob(parameterName));
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        return call("getClob", cs -> cs.getClob(parameterIndex));
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        return call("getDate", cs -> cs.getDate(parameterName));
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        return call("getDate", cs -> cs.getDate(parameterIndex));
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return call("getDate", cs -> cs.getDate(parameterName, cal));
    }

    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return call("getDate", cs -> cs.getDate(parameterIndex, cal));
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        return call("getDouble", cs -> cs.getDouble(parameterName));
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        return call("getDouble", cs -> cs.getDouble(parameterIndex));
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        return call("getFloat", cs -> cs.getFloat(parameterName));
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        return call("getFloat", cs -> cs.getFloat(parameterIndex));
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        return call("getInt", cs -> cs.getInt(parameterName));
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        return call("getInt", cs -> cs.getInt(parameterIndex));
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        return call("getLong", cs -> cs.getLong(parameterName));
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        return call("getLong", cs -> cs.getLong(parameterIndex));
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return call("getNCharacterStream", cs -> cs.getNCharacterStream(parameterName));
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return call("getNCharacterStream", cs -> cs.getNCharacterStream(parameterIndex));
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        return call("getNClob", cs -> cs.getNClob(parameterName));
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        return call("getNClob", cs -> cs.getNClob(parameterIndex));
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        return call("getNString", cs -> cs.getNString(parameterName));
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        return call("getNString", cs -> cs.getNString(parameterIndex));
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        return call("getObject", cs -> cs.getObject(parameterName));
    }

    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        return call("getObject", cs -> cs.getObject(parameterIndex));
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return call("getObject", cs -> cs.getObject(parameterName, type));
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return call("getObject", cs -> cs.getObject(parameterName, map));
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return call("getObject", cs -> cs.getObject(parameterIndex, type));
    }

    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        return call("getObject", cs -> cs.getObject(parameterIndex, map));
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        return call("getRef", cs -> cs.getRef(parameterName));
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        return call("getRef", cs -> cs.getRef(parameterIndex));
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        return call("getRowId", cs -> cs.getRowId(parameterName));
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        return call("getRowId", cs -> cs.getRowId(parameterIndex));
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return call("getSQLXML", cs -> cs.getSQLXML(parameterName));
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return call("getSQLXML", cs -> cs.getSQLXML(parameterIndex));
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        return call("getShort", cs -> cs.getShort(parameterName));
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        return call("getShort", cs -> cs.getShort(parameterIndex));
    }

    @Override
    public String getString(String parameterName) throws SQLException {
        return call("getString", cs -> cs.getString(parameterName));
    }

    @Override
    public String getString(int parameterIndex) throws SQLException {
        return call("getString", cs -> cs.getString(parameterIndex));
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        return call("getTime", cs -> cs.getTime(parameterName));
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        return call("getTime", cs -> cs.getTime(parameterIndex));
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return call("getTime", cs -> cs.getTime(parameterName, cal));
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return call("getTime", cs -> cs.getTime(parameterIndex, cal));
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return call("getTimestamp", cs -> cs.getTimestamp(parameterName));
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return call("getTimestamp", cs -> cs.getTimestamp(parameterIndex));
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return call("getTimestamp", cs -> cs.getTimestamp(parameterName, cal));
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return call("getTimestamp", cs -> cs.getTimestamp(parameterIndex, cal));
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        return call("getURL", cs -> cs.getURL(parameterName));
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        return call("getURL", cs -> cs.getURL(parameterIndex));
    }

    @Override
    public boolean wasNull() throws SQLException {
        return call("wasNull", cs -> cs.wasNull());
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        call("setAsciiStream", cs -> {
            cs.setAsciiStream(parameterName, x);
            return null;
        });
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        call("setAsciiStream", cs -> {
            cs.setAsciiStream(parameterName, x, length);
            return null;
        });
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        call("setAsciiStream", cs -> {
            cs.setAsciiStream(parameterName, x, length);
            return null;
        });
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        call("setBigDecimal", cs -> {
            cs.setBigDecimal(parameterName, x);
            return null;
        });
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        call("setBinaryStream", cs -> {
            cs.setBinaryStream(parameterName, x);
            return null;
        });
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        call("setBinaryStream", cs -> {
            cs.setBinaryStream(parameterName, x, length);
            return null;
        });
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        call("setBinaryStream", cs -> {
            cs.setBinaryStream(parameterName, x, length);
            return null;
        });
    }

    @Override
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        call("setBlob", cs -> {
            cs.setBlob(parameterName, x);
            return null;
        });
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        call("setBlob", cs -> {
            cs.setBlob(parameterName, x);
            return null;
        });
    }

    @Override
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        call("setBlob", cs -> {
            cs.setBlob(parameterName, x, length);
            return null;
        });
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        call("setBoolean", cs -> {
            cs.setBoolean(parameterName, x);
            return null;
        });
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        call("setByte", cs -> {
            cs.setByte(parameterName, x);
            return null;
        });
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        call("setBytes", cs -> {
            cs.setBytes(parameterName, x);
            return null;
        });
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        call("setCharacterStream", cs -> {
            cs.setCharacterStream(parameterName, reader);
            return null;
        });
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        call("setCharacterStream", cs -> {
            cs.setCharacterStream(parameterName, reader, length);
            return null;
        });
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        call("setCharacterStream", cs -> {
            cs.setCharacterStream(parameterName, reader, length);
            return null;
        });
    }

    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        call("setClob", cs -> {
            cs.setClob(parameterName, reader);
            return null;
        });
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        call("setClob", cs -> {
            cs.setClob(parameterName, x);
            return null;
        });
    }

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        call("setClob", cs -> {
            cs.setClob(parameterName, reader, length);
            return null;
        });
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        call("setDate", cs -> {
            cs.setDate(parameterName, x);
            return null;
        });
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        call("setDate", cs -> {
            cs.setDate(parameterName, x, cal);
            return null;
        });
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        call("setDouble", cs -> {
            cs.setDouble(parameterName, x);
            return null;
        });
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        call("setFloat", cs -> {
            cs.setFloat(parameterName, x);
            return null;
        });
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        call("setInt", cs -> {
            cs.setInt(parameterName, x);
            return null;
        });
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        call("setLong", cs -> {
            cs.setLong(parameterName, x);
            return null;
        });
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        call("setNCharacterStream", cs -> {
            cs.setNCharacterStream(parameterName, reader);
            return null;
        });
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        call("setNCharacterStream", cs -> {
            cs.setNCharacterStream(parameterName, reader, length);
            return null;
        });
    }

    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        call("setNClob", cs -> {
            cs.setNClob(parameterName, reader);
            return null;
        });
    }

    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException {
        call("setNClob", cs -> {
            cs.setNClob(parameterName, x);
            return null;
        });
    }

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        call("setNClob", cs -> {
            cs.setNClob(parameterName, reader, length);
            return null;
        });
    }

    @Override
    public void setNString(String parameterName, String x) throws SQLException {
        call("setNString", cs -> {
            cs.setNString(parameterName, x);
            return null;
        });
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        call("setNull", cs -> {
            cs.setNull(parameterName, sqlType);
            return null;
        });
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        call("setNull", cs -> {
            cs.setNull(parameterName, sqlType, typeName);
            return null;
        });
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        call("setObject", cs -> {
            cs.setObject(parameterName, x);
            return null;
        });
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        call("setObject", cs -> {
            cs.setObject(parameterName, x, targetSqlType);
            return null;
        });
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        call("setObject", cs -> {
            cs.setObject(parameterName, x, targetSqlType, scale);
            return null;
        });
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        call("setRowId", cs -> {
            cs.setRowId(parameterName, x);
            return null;
        });
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        call("setSQLXML", cs -> {
            cs.setSQLXML(parameterName, x);
            return null;
        });
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        call("setShort", cs -> {
            cs.setShort(parameterName, x);
            return null;
        });
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        call("setString", cs -> {
            cs.setString(parameterName, x);
            return null;
        });
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        call("setTime", cs -> {
            cs.setTime(parameterName, x);
            return null;
        });
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        call("setTime", cs -> {
            cs.setTime(parameterName, x, cal);
            return null;
        });
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        call("setTimestamp", cs -> {
            cs.setTimestamp(parameterName, x);
            return null;
        });
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        call("setTimestamp", cs -> {
            cs.setTimestamp(parameterName, x, cal);
            return null;
        });
    }

    @Override
    public void setURL(String parameterName, URL x) throws SQLException {
        call("setURL", cs -> {
            cs.setURL(parameterName, x);
            return null;
        });
    }
}

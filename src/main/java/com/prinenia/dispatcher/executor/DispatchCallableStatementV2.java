/*
 * Implements CallableStatement on top of the dispatching prepared statement. Each constructor
 * hands the superclass a PrepareCallCommand built from the SQL and whatever result-set settings it
 * was given. Named setters and out registrations go through callParam, which passes a key and a
 * lambda that repeats the call on a statement supplied later. Getters skip that path and ask,
 * through call(), the statement current() returns. Out registrations are keyed "out " plus the
 * name or index, while named values are keyed by the bare name.
 */
package com.prinenia.dispatcher.executor;

import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.jdbc.KbStatement.Replay;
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
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The CallableStatement a DispatchConnection returns: named parameters and out registrations are
 * recorded like the prepared parameters, and out values are read from the statement that ran.
 */
public class DispatchCallableStatementV2 extends DispatchPreparedStatementV2 implements CallableStatement {

    /**
     * Only the SQL goes into the command, so result-set type, concurrency and holdability are
     * whatever PrepareCallCommand's one-argument form gives.
     */
    public DispatchCallableStatementV2(DispatchConnection connection, String sql) {
        super(connection, sql, new PrepareCallCommand(sql));
    }

    /**
     * The command also carries the result-set type and concurrency, in the order JDBC's
     * prepareCall takes them.
     */
    public DispatchCallableStatementV2(DispatchConnection connection, String sql, int resultSetType,
            int resultSetConcurrency) {
        super(connection, sql, new PrepareCallCommand(sql, resultSetType, resultSetConcurrency));
    }

    /**
     * All three result-set settings go into the command in prepareCall's order; this class itself
     * declares no fields.
     */
    public DispatchCallableStatementV2(DispatchConnection connection, String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) {
        super(connection, sql, new PrepareCallCommand(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    /**
     * Adapts a setter written against CallableStatement to the superclass's param, which hands the
     * lambda a statement of its own type; the cast throws ClassCastException if that statement is
     * not a CallableStatement.
     */
    private void callParam(Object key, Replay<CallableStatement> setter) throws SQLException {
        param(key, st -> setter.to((CallableStatement) st));
    }

    /**
     * Every getter goes through here, so out values are read from whatever statement current()
     * yields at the moment of the read, cast the same way as in callParam.
     */
    private CallableStatement call() throws SQLException {
        return (CallableStatement) current();
    }

    /**
     * The "out " prefix gives a registration and a value for the same parameter different keys:
     * setString("p", "a") is keyed "p", registerOutParameter("p", Types.VARCHAR) is keyed "out p".
     */
    @Override
    public void registerOutParameter(String name, int x, String y) throws SQLException {
        callParam("out " + name, s -> s.registerOutParameter(name, x, y));
    }

    /**
     * The three named overloads share the key "out " + name, so passing a type name, a scale or
     * neither does not change which key is used.
     */
    @Override
    public void registerOutParameter(String name, int x, int y) throws SQLException {
        callParam("out " + name, s -> s.registerOutParameter(name, x, y));
    }

    @Override
    public void registerOutParameter(String name, int x) throws SQLException {
        callParam("out " + name, s -> s.registerOutParameter(name, x));
    }

    /**
     * Index registrations use the decimal index in a String: registerOutParameter(2,
     * Types.INTEGER) is keyed "out 2", not the Integer 2.
     */
    @Override
    public void registerOutParameter(int i, int x, String y) throws SQLException {
        callParam("out " + i, s -> s.registerOutParameter(i, x, y));
    }

    @Override
    public void registerOutParameter(int i, int x, int y) throws SQLException {
        callParam("out " + i, s -> s.registerOutParameter(i, x, y));
    }

    /**
     * The index is not checked against the SQL here; any error comes from the CallableStatement
     * the lambda is run on.
     */
    @Override
    public void registerOutParameter(int i, int x) throws SQLException {
        callParam("out " + i, s -> s.registerOutParameter(i, x));
    }

    /**
     * Named setters key by the bare name, so all setter types share keys: setAsciiStream("doc", s,
     * 10) and a later setString("doc", "x") both use "doc".
     */
    @Override
    public void setAsciiStream(String name, InputStream x, int y) throws SQLException {
        callParam(name, s -> s.setAsciiStream(name, x, y));
    }

    /**
     * The int and long length overloads each reach the same overload on the statement, so the
     * length keeps its declared type.
     */
    @Override
    public void setAsciiStream(String name, InputStream x, long y) throws SQLException {
        callParam(name, s -> s.setAsciiStream(name, x, y));
    }

    /**
     * The lambda captures the stream reference; nothing in this class reads from it.
     */
    @Override
    public void setAsciiStream(String name, InputStream x) throws SQLException {
        callParam(name, s -> s.setAsciiStream(name, x));
    }

    /**
     * A null BigDecimal is passed on as it is; what it means is left to the target statement.
     */
    @Override
    public void setBigDecimal(String name, BigDecimal x) throws SQLException {
        callParam(name, s -> s.setBigDecimal(name, x));
    }

    @Override
    public void setBinaryStream(String name, InputStream x, int y) throws SQLException {
        callParam(name, s -> s.setBinaryStream(name, x, y));
    }

    @Override
    public void setBinaryStream(String name, InputStream x, long y) throws SQLException {
        callParam(name, s -> s.setBinaryStream(name, x, y));
    }

    @Override
    public void setBinaryStream(String name, InputStream x) throws SQLException {
        callParam(name, s -> s.setBinaryStream(name, x));
    }

    /**
     * Stream with length, stream alone and Blob each forward to the matching form, so the overload
     * chosen by the caller is the one the statement sees.
     */
    @Override
    public void setBlob(String name, InputStream x, long y) throws SQLException {
        callParam(name, s -> s.setBlob(name, x, y));
    }

    @Override
    public void setBlob(String name, InputStream x) throws SQLException {
        callParam(name, s -> s.setBlob(name, x));
    }

    @Override
    public void setBlob(String name, Blob x) throws SQLException {
        callParam(name, s -> s.setBlob(name, x));
    }

    @Override
    public void setBoolean(String name, boolean x) throws SQLException {
        callParam(name, s -> s.setBoolean(name, x));
    }

    @Override
    public void setByte(String name, byte x) throws SQLException {
        callParam(name, s -> s.setByte(name, x));
    }

    /**
     * The lambda captures the array reference, not a copy of its bytes, so changes made to the
     * array before the recorded setter runs are what it sends.
     */
    @Override
    public void setBytes(String name, byte[] x) throws SQLException {
        callParam(name, s -> s.setBytes(name, x));
    }

    /**
     * The Reader overloads mirror the InputStream ones: int length, long length and no length each
     * reach the matching overload.
     */
    @Override
    public void setCharacterStream(String name, Reader x, int y) throws SQLException {
        callParam(name, s -> s.setCharacterStream(name, x, y));
    }

    @Override
    public void setCharacterStream(String name, Reader x, long y) throws SQLException {
        callParam(name, s -> s.setCharacterStream(name, x, y));
    }

    @Override
    public void setCharacterStream(String name, Reader x) throws SQLException {
        callParam(name, s -> s.setCharacterStream(name, x));
    }

    @Override
    public void setClob(String name, Reader x, long y) throws SQLException {
        callParam(name, s -> s.setClob(name, x, y));
    }

    @Override
    public void setClob(String name, Reader x) throws SQLException {
        callParam(name, s -> s.setClob(name, x));
    }

    @Override
    public void setClob(String name, Clob x) throws SQLException {
        callParam(name, s -> s.setClob(name, x));
    }

    /**
     * The Calendar travels with the date inside the lambda and is applied by the target statement,
     * not here.
     */
    @Override
    public void setDate(String name, Date x, Calendar y) throws SQLException {
        callParam(name, s -> s.setDate(name, x, y));
    }

    @Override
    public void setDate(String name, Date x) throws SQLException {
        callParam(name, s -> s.setDate(name, x));
    }

    @Override
    public void setDouble(String name, double x) throws SQLException {
        callParam(name, s -> s.setDouble(name, x));
    }

    @Override
    public void setFloat(String name, float x) throws SQLException {
        callParam(name, s -> s.setFloat(name, x));
    }

    /**
     * setInt("p", 0) and setNull("p", Types.INTEGER) share the key "p"; the key carries only the
     * name, never the type or value.
     */
    @Override
    public void setInt(String name, int x) throws SQLException {
        callParam(name, s -> s.setInt(name, x));
    }

    @Override
    public void setLong(String name, long x) throws SQLException {
        callParam(name, s -> s.setLong(name, x));
    }

    /**
     * The N-variants go to their own overloads, so national-character handling is left to the
     * statement that runs them.
     */
    @Override
    public void setNCharacterStream(String name, Reader x, long y) throws SQLException {
        callParam(name, s -> s.setNCharacterStream(name, x, y));
    }

    @Override
    public void setNCharacterStream(String name, Reader x) throws SQLException {
        callParam(name, s -> s.setNCharacterStream(name, x));
    }

    @Override
    public void setNClob(String name, Reader x, long y) throws SQLException {
        callParam(name, s -> s.setNClob(name, x, y));
    }

    @Override
    public void setNClob(String name, Reader x) throws SQLException {
        callParam(name, s -> s.setNClob(name, x));
    }

    @Override
    public void setNClob(String name, NClob x) throws SQLException {
        callParam(name, s -> s.setNClob(name, x));
    }

    @Override
    public void setNString(String name, String x) throws SQLException {
        callParam(name, s -> s.setNString(name, x));
    }

    /**
     * setNull keys only on the name; the SQL type x and the type name y ride inside the lambda.
     */
    @Override
    public void setNull(String name, int x, String y) throws SQLException {
        callParam(name, s -> s.setNull(name, x, y));
    }

    @Override
    public void setNull(String name, int x) throws SQLException {
        callParam(name, s -> s.setNull(name, x));
    }

    /**
     * x is the value, y the target java.sql.Types code and z the scale or length, forwarded in
     * that order.
     */
    @Override
    public void setObject(String name, Object x, int y, int z) throws SQLException {
        callParam(name, s -> s.setObject(name, x, y, z));
    }

    @Override
    public void setObject(String name, Object x, int y) throws SQLException {
        callParam(name, s -> s.setObject(name, x, y));
    }

    /**
     * Without a type code the target statement picks the type from x; nothing is inferred here.
     */
    @Override
    public void setObject(String name, Object x) throws SQLException {
        callParam(name, s -> s.setObject(name, x));
    }

    @Override
    public void setRowId(String name, RowId x) throws SQLException {
        callParam(name, s -> s.setRowId(name, x));
    }

    @Override
    public void setSQLXML(String name, SQLXML x) throws SQLException {
        callParam(name, s -> s.setSQLXML(name, x));
    }

    @Override
    public void setShort(String name, short x) throws SQLException {
        callParam(name, s -> s.setShort(name, x));
    }

    @Override
    public void setString(String name, String x) throws SQLException {
        callParam(name, s -> s.setString(name, x));
    }

    @Override
    public void setTime(String name, Time x, Calendar y) throws SQLException {
        callParam(name, s -> s.setTime(name, x, y));
    }

    @Override
    public void setTime(String name, Time x) throws SQLException {
        callParam(name, s -> s.setTime(name, x));
    }

    @Override
    public void setTimestamp(String name, Timestamp x, Calendar y) throws SQLException {
        callParam(name, s -> s.setTimestamp(name, x, y));
    }

    @Override
    public void setTimestamp(String name, Timestamp x) throws SQLException {
        callParam(name, s -> s.setTimestamp(name, x));
    }

    /**
     * Like every named setter above, it keys by name and passes x on untouched.
     */
    @Override
    public void setURL(String name, URL x) throws SQLException {
        callParam(name, s -> s.setURL(name, x));
    }

    /**
     * Named and indexed getters come in pairs; both read straight from the statement, with no key
     * lookup and no use of the recorded setters.
     */
    @Override
    public Array getArray(String name) throws SQLException {
        return call().getArray(name);
    }

    @Override
    public Array getArray(int i) throws SQLException {
        return call().getArray(i);
    }

    @Override
    public BigDecimal getBigDecimal(String name) throws SQLException {
        return call().getBigDecimal(name);
    }

    /**
     * The deprecated scale form forwards its scale x; the annotation mirrors the deprecation on
     * CallableStatement.
     */
    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int i, int x) throws SQLException {
        return call().getBigDecimal(i, x);
    }

    @Override
    public BigDecimal getBigDecimal(int i) throws SQLException {
        return call().getBigDecimal(i);
    }

    @Override
    public Blob getBlob(String name) throws SQLException {
        return call().getBlob(name);
    }

    @Override
    public Blob getBlob(int i) throws SQLException {
        return call().getBlob(i);
    }

    @Override
    public boolean getBoolean(String name) throws SQLException {
        return call().getBoolean(name);
    }

    @Override
    public boolean getBoolean(int i) throws SQLException {
        return call().getBoolean(i);
    }

    @Override
    public byte getByte(String name) throws SQLException {
        return call().getByte(name);
    }

    @Override
    public byte getByte(int i) throws SQLException {
        return call().getByte(i);
    }

    @Override
    public byte[] getBytes(String name) throws SQLException {
        return call().getBytes(name);
    }

    @Override
    public byte[] getBytes(int i) throws SQLException {
        return call().getBytes(i);
    }

    @Override
    public Reader getCharacterStream(String name) throws SQLException {
        return call().getCharacterStream(name);
    }

    @Override
    public Reader getCharacterStream(int i) throws SQLException {
        return call().getCharacterStream(i);
    }

    @Override
    public Clob getClob(String name) throws SQLException {
        return call().getClob(name);
    }

    @Override
    public Clob getClob(int i) throws SQLException {
        return call().getClob(i);
    }

    /**
     * The Calendar is passed through untouched, so a null one reaches the statement as null.
     */
    @Override
    public Date getDate(String name, Calendar x) throws SQLException {
        return call().getDate(name, x);
    }

    @Override
    public Date getDate(String name) throws SQLException {
        return call().getDate(name);
    }

    @Override
    public Date getDate(int i, Calendar x) throws SQLException {
        return call().getDate(i, x);
    }

    @Override
    public Date getDate(int i) throws SQLException {
        return call().getDate(i);
    }

    @Override
    public double getDouble(String name) throws SQLException {
        return call().getDouble(name);
    }

    @Override
    public double getDouble(int i) throws SQLException {
        return call().getDouble(i);
    }

    @Override
    public float getFloat(String name) throws SQLException {
        return call().getFloat(name);
    }

    @Override
    public float getFloat(int i) throws SQLException {
        return call().getFloat(i);
    }

    @Override
    public int getInt(String name) throws SQLException {
        return call().getInt(name);
    }

    @Override
    public int getInt(int i) throws SQLException {
        return call().getInt(i);
    }

    @Override
    public long getLong(String name) throws SQLException {
        return call().getLong(name);
    }

    @Override
    public long getLong(int i) throws SQLException {
        return call().getLong(i);
    }

    @Override
    public Reader getNCharacterStream(String name) throws SQLException {
        return call().getNCharacterStream(name);
    }

    @Override
    public Reader getNCharacterStream(int i) throws SQLException {
        return call().getNCharacterStream(i);
    }

    @Override
    public NClob getNClob(String name) throws SQLException {
        return call().getNClob(name);
    }

    @Override
    public NClob getNClob(int i) throws SQLException {
        return call().getNClob(i);
    }

    @Override
    public String getNString(String name) throws SQLException {
        return call().getNString(name);
    }

    @Override
    public String getNString(int i) throws SQLException {
        return call().getNString(i);
    }

    /**
     * The Class form converts on the target statement, so a type that cannot be produced fails
     * there, not here.
     */
    @Override
    public <T> T getObject(String name, Class<T> x) throws SQLException {
        return call().getObject(name, x);
    }

    /**
     * The type map x is forwarded as given; this class keeps no type map of its own.
     */
    @Override
    public Object getObject(String name, Map<String, Class<?>> x) throws SQLException {
        return call().getObject(name, x);
    }

    @Override
    public Object getObject(String name) throws SQLException {
        return call().getObject(name);
    }

    @Override
    public <T> T getObject(int i, Class<T> x) throws SQLException {
        return call().getObject(i, x);
    }

    @Override
    public Object getObject(int i, Map<String, Class<?>> x) throws SQLException {
        return call().getObject(i, x);
    }

    @Override
    public Object getObject(int i) throws SQLException {
        return call().getObject(i);
    }

    /**
     * getRef and getRowId go through the same cast, so they fail the same way when current()
     * returns a statement that is not callable.
     */
    @Override
    public Ref getRef(String name) throws SQLException {
        return call().getRef(name);
    }

    @Override
    public Ref getRef(int i) throws SQLException {
        return call().getRef(i);
    }

    @Override
    public RowId getRowId(String name) throws SQLException {
        return call().getRowId(name);
    }

    @Override
    public RowId getRowId(int i) throws SQLException {
        return call().getRowId(i);
    }

    @Override
    public SQLXML getSQLXML(String name) throws SQLException {
        return call().getSQLXML(name);
    }

    @Override
    public SQLXML getSQLXML(int i) throws SQLException {
        return call().getSQLXML(i);
    }

    @Override
    public short getShort(String name) throws SQLException {
        return call().getShort(name);
    }

    @Override
    public short getShort(int i) throws SQLException {
        return call().getShort(i);
    }

    @Override
    public String getString(String name) throws SQLException {
        return call().getString(name);
    }

    @Override
    public String getString(int i) throws SQLException {
        return call().getString(i);
    }

    @Override
    public Time getTime(String name, Calendar x) throws SQLException {
        return call().getTime(name, x);
    }

    @Override
    public Time getTime(String name) throws SQLException {
        return call().getTime(name);
    }

    @Override
    public Time getTime(int i, Calendar x) throws SQLException {
        return call().getTime(i, x);
    }

    @Override
    public Time getTime(int i) throws SQLException {
        return call().getTime(i);
    }

    @Override
    public Timestamp getTimestamp(String name, Calendar x) throws SQLException {
        return call().getTimestamp(name, x);
    }

    @Override
    public Timestamp getTimestamp(String name) throws SQLException {
        return call().getTimestamp(name);
    }

    @Override
    public Timestamp getTimestamp(int i, Calendar x) throws SQLException {
        return call().getTimestamp(i, x);
    }

    @Override
    public Timestamp getTimestamp(int i) throws SQLException {
        return call().getTimestamp(i);
    }

    @Override
    public URL getURL(String name) throws SQLException {
        return call().getURL(name);
    }

    @Override
    public URL getURL(int i) throws SQLException {
        return call().getURL(i);
    }

    /**
     * Must follow a getter: it asks current() again, so it answers for that getter only while
     * current() still returns the statement the getter read.
     */
    @Override
    public boolean wasNull() throws SQLException {
        return call().wasNull();
    }
}

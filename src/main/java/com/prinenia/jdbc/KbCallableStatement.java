/*
 * Runs a callable statement through a pgjdbc CallableStatement: every getter and every setter by
 * name goes straight to it, while each registerOutParameter call by index is applied to it and
 * also kept as a replayable call keyed by that index. copyCallableStatementInfo feeds another
 * statement's kept calls to replay with this statement as the target, so a statement opened on a
 * new connection can be given the same out parameters. Registrations by name reach pgjdbc directly
 * and are not kept.
 */
package com.prinenia.jdbc;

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
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A callable statement of a {@link KbConnection}. Besides what {@link KbPreparedStatement} does, it
 * records the out parameters registered, so that TAF can register them again on a new connection.
 */
public class KbCallableStatement extends KbPreparedStatement implements CallableStatement {

    /**
     * The same pgjdbc statement the superclass is given, held here typed as CallableStatement so
     * the out-parameter getters and the named setters reach it without a cast.
     */
    private final CallableStatement pgStatement;

    // The call that registered each out parameter, by index.
    private final Map<Integer, Replay<CallableStatement>> outParameters = new HashMap<>();

    /**
     * Methods not overridden here, such as execution and the setters by index, are inherited from
     * KbPreparedStatement, which is given the same pgStatement.
     */
    public KbCallableStatement(KbConnection connection, CallableStatement pgStatement) {
        super(connection, pgStatement);
        this.pgStatement = pgStatement;
    }

    /**
     * Registers on this statement the out parameters registered on other, which may be closed by now.
     */
    public void copyCallableStatementInfo(KbCallableStatement other) {
        // Takes other's kept calls in HashMap order, not the order they were made, and passes them
        // to replay with this statement as the target; there is one call per index, the latest
        // made for it.
        replay(other.outParameters.values(), this);
    }

    /**
     * Applies the call to the pgjdbc statement before recording it, so a registration pgjdbc
     * rejects throws here and is never kept; a later call for the same index overwrites the
     * earlier map entry.
     */
    private void register(int parameterIndex, Replay<CallableStatement> call) throws SQLException {
        call.to(pgStatement);
        outParameters.put(parameterIndex, call);
    }

    /**
     * Every getter below reads the pgjdbc statement's out values directly, with no conversion
     * here; by the JDBC rules a value is there only after the statement has run and its parameter
     * was registered.
     */
    @Override
    public Array getArray(String parameterName) throws SQLException { return pgStatement.getArray(parameterName); }
    @Override
    public Array getArray(int parameterIndex) throws SQLException { return pgStatement.getArray(parameterIndex); }
    /**
     * The name forms look the parameter up by name in pgjdbc; this class keeps no names, so
     * whether a name resolves is pgjdbc's to decide.
     */
    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return pgStatement.getBigDecimal(parameterName);
    }
    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        // The form with a scale argument, deprecated in java.sql; the scale goes to pgjdbc
        // unchanged.
        return pgStatement.getBigDecimal(parameterIndex, scale);
    }
    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return pgStatement.getBigDecimal(parameterIndex);
    }
    @Override
    public Blob getBlob(String parameterName) throws SQLException { return pgStatement.getBlob(parameterName); }
    @Override
    public Blob getBlob(int parameterIndex) throws SQLException { return pgStatement.getBlob(parameterIndex); }
    /**
     * Primitive getters return a default such as false or 0 for SQL NULL, so callers check wasNull
     * afterwards; wasNull asks the same pgjdbc statement, which holds that state.
     */
    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        return pgStatement.getBoolean(parameterName);
    }
    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException { return pgStatement.getBoolean(parameterIndex); }
    @Override
    public byte getByte(String parameterName) throws SQLException { return pgStatement.getByte(parameterName); }
    @Override
    public byte getByte(int parameterIndex) throws SQLException { return pgStatement.getByte(parameterIndex); }
    @Override
    public byte[] getBytes(String parameterName) throws SQLException { return pgStatement.getBytes(parameterName); }
    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException { return pgStatement.getBytes(parameterIndex); }
    /**
     * The reader comes from pgjdbc as it is; this class neither tracks nor closes it.
     */
    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        return pgStatement.getCharacterStream(parameterName);
    }
    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return pgStatement.getCharacterStream(parameterIndex);
    }
    @Override
    public Clob getClob(String parameterName) throws SQLException { return pgStatement.getClob(parameterName); }
    @Override
    public Clob getClob(int parameterIndex) throws SQLException { return pgStatement.getClob(parameterIndex); }
    /**
     * With a Calendar, its time zone is used to build the date; without one the JVM's default zone
     * applies, as JDBC specifies.
     */
    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return pgStatement.getDate(parameterName, cal);
    }
    @Override
    public Date getDate(String parameterName) throws SQLException { return pgStatement.getDate(parameterName); }
    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return pgStatement.getDate(parameterIndex, cal);
    }
    @Override
    public Date getDate(int parameterIndex) throws SQLException { return pgStatement.getDate(parameterIndex); }
    @Override
    public double getDouble(String parameterName) throws SQLException { return pgStatement.getDouble(parameterName); }
    @Override
    public double getDouble(int parameterIndex) throws SQLException { return pgStatement.getDouble(parameterIndex); }
    @Override
    public float getFloat(String parameterName) throws SQLException { return pgStatement.getFloat(parameterName); }
    @Override
    public float getFloat(int parameterIndex) throws SQLException { return pgStatement.getFloat(parameterIndex); }
    /**
     * Any narrowing from the registered SQL type to int, and any range check on it, is pgjdbc's
     * work, not this class's.
     */
    @Override
    public int getInt(String parameterName) throws SQLException { return pgStatement.getInt(parameterName); }
    @Override
    public int getInt(int parameterIndex) throws SQLException { return pgStatement.getInt(parameterIndex); }
    @Override
    public long getLong(String parameterName) throws SQLException { return pgStatement.getLong(parameterName); }
    @Override
    public long getLong(int parameterIndex) throws SQLException { return pgStatement.getLong(parameterIndex); }
    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return pgStatement.getNCharacterStream(parameterName);
    }
    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return pgStatement.getNCharacterStream(parameterIndex);
    }
    @Override
    public NClob getNClob(String parameterName) throws SQLException { return pgStatement.getNClob(parameterName); }
    @Override
    public NClob getNClob(int parameterIndex) throws SQLException { return pgStatement.getNClob(parameterIndex); }
    @Override
    public String getNString(String parameterName) throws SQLException { return pgStatement.getNString(parameterName); }
    @Override
    public String getNString(int parameterIndex) throws SQLException { return pgStatement.getNString(parameterIndex); }
    /**
     * The typed form leaves the conversion to pgjdbc; a class it cannot produce raises pgjdbc's
     * SQLException, which passes through unwrapped.
     */
    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return pgStatement.getObject(parameterName, type);
    }
    /**
     * The caller's map is passed on as given; nothing from the connection's type map is merged in
     * here.
     */
    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return pgStatement.getObject(parameterName, map);
    }
    @Override
    public Object getObject(String parameterName) throws SQLException { return pgStatement.getObject(parameterName); }
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return pgStatement.getObject(parameterIndex, type);
    }
    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        return pgStatement.getObject(parameterIndex, map);
    }
    /**
     * The object comes straight from pgjdbc and is not wrapped into this driver's types such as
     * KbArray or KbStruct.
     */
    @Override
    public Object getObject(int parameterIndex) throws SQLException { return pgStatement.getObject(parameterIndex); }
    @Override
    public Ref getRef(String parameterName) throws SQLException { return pgStatement.getRef(parameterName); }
    @Override
    public Ref getRef(int parameterIndex) throws SQLException { return pgStatement.getRef(parameterIndex); }
    @Override
    public RowId getRowId(String parameterName) throws SQLException { return pgStatement.getRowId(parameterName); }
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException { return pgStatement.getRowId(parameterIndex); }
    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException { return pgStatement.getSQLXML(parameterName); }
    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException { return pgStatement.getSQLXML(parameterIndex); }
    @Override
    public short getShort(String parameterName) throws SQLException { return pgStatement.getShort(parameterName); }
    @Override
    public short getShort(int parameterIndex) throws SQLException { return pgStatement.getShort(parameterIndex); }
    @Override
    public String getString(String parameterName) throws SQLException { return pgStatement.getString(parameterName); }
    @Override
    public String getString(int parameterIndex) throws SQLException { return pgStatement.getString(parameterIndex); }
    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return pgStatement.getTime(parameterName, cal);
    }
    @Override
    public Time getTime(String parameterName) throws SQLException { return pgStatement.getTime(parameterName); }
    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return pgStatement.getTime(parameterIndex, cal);
    }
    @Override
    public Time getTime(int parameterIndex) throws SQLException { return pgStatement.getTime(parameterIndex); }
    /**
     * Same Calendar rule as getDate: its zone is the one used to turn the server value into a
     * Timestamp.
     */
    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return pgStatement.getTimestamp(parameterName, cal);
    }
    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return pgStatement.getTimestamp(parameterName);
    }
    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return pgStatement.getTimestamp(parameterIndex, cal);
    }
    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return pgStatement.getTimestamp(parameterIndex);
    }
    @Override
    public URL getURL(String parameterName) throws SQLException { return pgStatement.getURL(parameterName); }
    @Override
    public URL getURL(int parameterIndex) throws SQLException { return pgStatement.getURL(parameterIndex); }
    /**
     * Registration by name goes straight to pgjdbc and is not put in outParameters, so
     * copyCallableStatementInfo will not repeat it on another statement; only the six index forms
     * below are kept.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        pgStatement.registerOutParameter(parameterName, sqlType, typeName);
    }
    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        pgStatement.registerOutParameter(parameterName, sqlType, scale);
    }
    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        pgStatement.registerOutParameter(parameterName, sqlType);
    }
    @Override
    public void registerOutParameter(String parameterName, SQLType sqlType, String typeName) throws SQLException {
        pgStatement.registerOutParameter(parameterName, sqlType, typeName);
    }
    @Override
    public void registerOutParameter(String parameterName, SQLType sqlType, int scale) throws SQLException {
        pgStatement.registerOutParameter(parameterName, sqlType, scale);
    }
    @Override
    public void registerOutParameter(String parameterName, SQLType sqlType) throws SQLException {
        pgStatement.registerOutParameter(parameterName, sqlType);
    }
    /**
     * The lambda captures parameterIndex, sqlType and typeName by value, so replaying it later
     * issues this exact registration against whichever CallableStatement it is given.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        register(parameterIndex, s -> s.registerOutParameter(parameterIndex, sqlType, typeName));
    }
    /**
     * The scale is kept with the call; for example index 2 registered as Types.NUMERIC with scale
     * 3 replays as registerOutParameter(2, Types.NUMERIC, 3).
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        register(parameterIndex, s -> s.registerOutParameter(parameterIndex, sqlType, scale));
    }
    /**
     * Registering index 1 as Types.INTEGER and then again as Types.VARCHAR leaves only the VARCHAR
     * call in the map, and that is the one replayed.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        register(parameterIndex, s -> s.registerOutParameter(parameterIndex, sqlType));
    }
    /**
     * The SQLType forms are kept the same way as the int forms; the SQLType object itself is
     * captured, not its vendor number.
     */
    @Override
    public void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException {
        register(parameterIndex, s -> s.registerOutParameter(parameterIndex, sqlType, typeName));
    }
    @Override
    public void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException {
        register(parameterIndex, s -> s.registerOutParameter(parameterIndex, sqlType, scale));
    }
    @Override
    public void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException {
        register(parameterIndex, s -> s.registerOutParameter(parameterIndex, sqlType));
    }
    /**
     * Setters by name go straight to pgjdbc; this class keeps no copy of the value, so a statement
     * opened elsewhere gets none of them from here.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        pgStatement.setAsciiStream(parameterName, x, length);
    }
    /**
     * The length is passed on as given, int or long; pgjdbc decides which lengths it accepts.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        pgStatement.setAsciiStream(parameterName, x, length);
    }
    /**
     * With no length, the data is read from the stream as needed until its end, as JDBC specifies
     * for these forms.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        pgStatement.setAsciiStream(parameterName, x);
    }
    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        pgStatement.setBigDecimal(parameterName, x);
    }
    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        pgStatement.setBinaryStream(parameterName, x, length);
    }
    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        pgStatement.setBinaryStream(parameterName, x, length);
    }
    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        pgStatement.setBinaryStream(parameterName, x);
    }
    @Override
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        pgStatement.setBlob(parameterName, x, length);
    }
    @Override
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        pgStatement.setBlob(parameterName, x);
    }
    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException { pgStatement.setBlob(parameterName, x); }
    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        pgStatement.setBoolean(parameterName, x);
    }
    @Override
    public void setByte(String parameterName, byte x) throws SQLException { pgStatement.setByte(parameterName, x); }
    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException { pgStatement.setBytes(parameterName, x); }
    @Override
    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        pgStatement.setCharacterStream(parameterName, x, length);
    }
    @Override
    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        pgStatement.setCharacterStream(parameterName, x, length);
    }
    @Override
    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        pgStatement.setCharacterStream(parameterName, x);
    }
    @Override
    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        pgStatement.setClob(parameterName, x, length);
    }
    @Override
    public void setClob(String parameterName, Reader x) throws SQLException { pgStatement.setClob(parameterName, x); }
    @Override
    public void setClob(String parameterName, Clob x) throws SQLException { pgStatement.setClob(parameterName, x); }
    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        pgStatement.setDate(parameterName, x, cal);
    }
    @Override
    public void setDate(String parameterName, Date x) throws SQLException { pgStatement.setDate(parameterName, x); }
    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        pgStatement.setDouble(parameterName, x);
    }
    @Override
    public void setFloat(String parameterName, float x) throws SQLException { pgStatement.setFloat(parameterName, x); }
    @Override
    public void setInt(String parameterName, int x) throws SQLException { pgStatement.setInt(parameterName, x); }
    @Override
    public void setLong(String parameterName, long x) throws SQLException { pgStatement.setLong(parameterName, x); }
    @Override
    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        pgStatement.setNCharacterStream(parameterName, x, length);
    }
    @Override
    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        pgStatement.setNCharacterStream(parameterName, x);
    }
    @Override
    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        pgStatement.setNClob(parameterName, x, length);
    }
    @Override
    public void setNClob(String parameterName, Reader x) throws SQLException { pgStatement.setNClob(parameterName, x); }
    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException { pgStatement.setNClob(parameterName, x); }
    @Override
    public void setNString(String parameterName, String x) throws SQLException {
        pgStatement.setNString(parameterName, x);
    }
    /**
     * typeName matters in JDBC for user-defined and REF types; it is passed on unchanged.
     */
    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        pgStatement.setNull(parameterName, sqlType, typeName);
    }
    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        pgStatement.setNull(parameterName, sqlType);
    }
    /**
     * Per JDBC, scaleOrLength is the scale for DECIMAL and NUMERIC targets and the length for
     * stream and reader values; it is passed on unchanged.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        pgStatement.setObject(parameterName, x, targetSqlType, scaleOrLength);
    }
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        pgStatement.setObject(parameterName, x, targetSqlType);
    }
    @Override
    public void setObject(String parameterName, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        pgStatement.setObject(parameterName, x, targetSqlType, scaleOrLength);
    }
    @Override
    public void setObject(String parameterName, Object x, SQLType targetSqlType) throws SQLException {
        pgStatement.setObject(parameterName, x, targetSqlType);
    }
    /**
     * With no target type, pgjdbc picks the SQL type from the Java class of x.
     */
    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        pgStatement.setObject(parameterName, x);
    }
    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException { pgStatement.setRowId(parameterName, x); }
    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        pgStatement.setSQLXML(parameterName, x);
    }
    @Override
    public void setShort(String parameterName, short x) throws SQLException { pgStatement.setShort(parameterName, x); }
    @Override
    public void setString(String parameterName, String x) throws SQLException {
        pgStatement.setString(parameterName, x);
    }
    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        pgStatement.setTime(parameterName, x, cal);
    }
    @Override
    public void setTime(String parameterName, Time x) throws SQLException { pgStatement.setTime(parameterName, x); }
    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        pgStatement.setTimestamp(parameterName, x, cal);
    }
    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        pgStatement.setTimestamp(parameterName, x);
    }
    @Override
    public void setURL(String parameterName, URL x) throws SQLException { pgStatement.setURL(parameterName, x); }
    /**
     * Reports whether the last getter call on the pgjdbc statement read SQL NULL; since every
     * getter here reads that same statement, the answer matches the last getter called through
     * this class.
     */
    @Override
    public boolean wasNull() throws SQLException { return pgStatement.wasNull(); }
}

/*
 * Wraps a pgjdbc PreparedStatement for a KbConnection. Execution calls go straight to the wrapped
 * statement. Every parameter setter is turned into a lambda and passed to set, which runs it on
 * the wrapped statement and then keeps it in the parameters map under its index.
 * copyPreparedStatementInfo hands another statement's kept lambdas to replay, so a statement made
 * later can be given the same parameters. clearParameters empties the driver's parameters and the
 * map together, so the two stay in step.
 */
package com.prinenia.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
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
 * A prepared statement of a {@link KbConnection}. Besides what {@link KbStatement} does, it records
 * the parameters set so far, so that a query TAF sends again on a new connection carries them.
 */
public class KbPreparedStatement extends KbStatement implements PreparedStatement {

    /**
     * The same object is passed to the KbStatement constructor, so the inherited behaviour and the
     * calls made here act on one driver statement.
     */
    private final PreparedStatement pgStatement;

    // The call that set each parameter, by index; emptied by clearParameters.
    private final Map<Integer, Replay<PreparedStatement>> parameters = new HashMap<>();

    public KbPreparedStatement(KbConnection connection, PreparedStatement pgStatement) {
        super(connection, pgStatement);
        this.pgStatement = pgStatement;
    }

    /**
     * Sets on this statement the parameters set on other, which may be closed by now.
     */
    public void copyPreparedStatementInfo(KbPreparedStatement other) {
        // Only other's map is read, and it is not changed, so this works after other is closed
        // because the lambdas hold their own index and value. Each entry sets a different index,
        // so the HashMap's iteration order does not change which value ends up at which index.
        // Since this, not the driver statement, is the target, a lambda run on it calls this
        // class's setter and is recorded again here.
        replay(other.parameters.values(), this);
    }

    /**
     * The call runs before it is stored. If the driver throws, the put is never reached, so the
     * map only holds calls the driver accepted. A later call at the same index replaces the
     * earlier one: setInt(1, 5) followed by setString(1, "x") leaves only the setString call to
     * replay.
     */
    private void set(int parameterIndex, Replay<PreparedStatement> call) throws SQLException {
        call.to(pgStatement);
        parameters.put(parameterIndex, call);
    }

    @Override
    public void clearParameters() throws SQLException {
        // The driver is cleared first. If it throws, the recorded calls are kept, matching the
        // parameters the driver may still hold.
        pgStatement.clearParameters();
        // Without this, a replay would bring back parameters the caller had cleared.
        parameters.clear();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // The driver may return null when it cannot describe the result columns, and null is
        // passed through unchanged.
        ResultSetMetaData metaData = pgStatement.getMetaData();
        // The wrapper is given this statement's connection, not the pgjdbc one, together with the
        // driver's metadata.
        return metaData == null ? null : new KbResultSetMetaData(getConnection(), metaData);
    }

    /**
     * addBatch is not recorded, and the map is not cleared after it. A replay therefore restores
     * only the latest value at each index, not the rows already batched.
     */
    @Override
    public void addBatch() throws SQLException { pgStatement.addBatch(); }
    @Override
    public boolean execute() throws SQLException { return pgStatement.execute(); }
    @Override
    public long executeLargeUpdate() throws SQLException { return pgStatement.executeLargeUpdate(); }
    /**
     * Among the execution calls, only executeQuery wraps its result, through the inherited wrap.
     * The update counts and the boolean from execute come straight from the driver.
     */
    @Override
    public ResultSet executeQuery() throws SQLException { return wrap(pgStatement.executeQuery()); }
    @Override
    public int executeUpdate() throws SQLException { return pgStatement.executeUpdate(); }
    /**
     * The parameter metadata is returned as the driver's own object, without a wrapper.
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException { return pgStatement.getParameterMetaData(); }
    /**
     * Each setter follows the same pattern: a lambda captures the index and the value, set runs it
     * on the driver now and keeps it for a later replay.
     */
    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        set(parameterIndex, s -> s.setArray(parameterIndex, x));
    }
    /**
     * The int-length and long-length overloads are recorded as separate lambdas, so a replay calls
     * the same overload the caller used.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        set(parameterIndex, s -> s.setAsciiStream(parameterIndex, x, length));
    }
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        set(parameterIndex, s -> s.setAsciiStream(parameterIndex, x, length));
    }
    /**
     * The stream object is captured by reference, not its contents, so a replay passes that same
     * stream object again.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        set(parameterIndex, s -> s.setAsciiStream(parameterIndex, x));
    }
    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        set(parameterIndex, s -> s.setBigDecimal(parameterIndex, x));
    }
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        set(parameterIndex, s -> s.setBinaryStream(parameterIndex, x, length));
    }
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        set(parameterIndex, s -> s.setBinaryStream(parameterIndex, x, length));
    }
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        set(parameterIndex, s -> s.setBinaryStream(parameterIndex, x));
    }
    @Override
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        set(parameterIndex, s -> s.setBlob(parameterIndex, x, length));
    }
    @Override
    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        set(parameterIndex, s -> s.setBlob(parameterIndex, x));
    }
    /**
     * Blob, Clob, NClob, Array, Ref, RowId and SQLXML values are likewise kept by reference in the
     * lambda.
     */
    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        set(parameterIndex, s -> s.setBlob(parameterIndex, x));
    }
    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        set(parameterIndex, s -> s.setBoolean(parameterIndex, x));
    }
    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        set(parameterIndex, s -> s.setByte(parameterIndex, x));
    }
    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        set(parameterIndex, s -> s.setBytes(parameterIndex, x));
    }
    @Override
    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        set(parameterIndex, s -> s.setCharacterStream(parameterIndex, x, length));
    }
    @Override
    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        set(parameterIndex, s -> s.setCharacterStream(parameterIndex, x, length));
    }
    @Override
    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        set(parameterIndex, s -> s.setCharacterStream(parameterIndex, x));
    }
    @Override
    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        set(parameterIndex, s -> s.setClob(parameterIndex, x, length));
    }
    @Override
    public void setClob(int parameterIndex, Reader x) throws SQLException {
        set(parameterIndex, s -> s.setClob(parameterIndex, x));
    }
    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        set(parameterIndex, s -> s.setClob(parameterIndex, x));
    }
    /**
     * The Calendar is captured along with the value, so a replay converts with the same calendar.
     */
    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        set(parameterIndex, s -> s.setDate(parameterIndex, x, cal));
    }
    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        set(parameterIndex, s -> s.setDate(parameterIndex, x));
    }
    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        set(parameterIndex, s -> s.setDouble(parameterIndex, x));
    }
    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        set(parameterIndex, s -> s.setFloat(parameterIndex, x));
    }
    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        set(parameterIndex, s -> s.setInt(parameterIndex, x));
    }
    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        set(parameterIndex, s -> s.setLong(parameterIndex, x));
    }
    @Override
    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        set(parameterIndex, s -> s.setNCharacterStream(parameterIndex, x, length));
    }
    @Override
    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        set(parameterIndex, s -> s.setNCharacterStream(parameterIndex, x));
    }
    @Override
    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        set(parameterIndex, s -> s.setNClob(parameterIndex, x, length));
    }
    @Override
    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        set(parameterIndex, s -> s.setNClob(parameterIndex, x));
    }
    @Override
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        set(parameterIndex, s -> s.setNClob(parameterIndex, x));
    }
    @Override
    public void setNString(int parameterIndex, String x) throws SQLException {
        set(parameterIndex, s -> s.setNString(parameterIndex, x));
    }
    /**
     * Setting a null is recorded like any value and replaces whatever was set at that index
     * before.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        set(parameterIndex, s -> s.setNull(parameterIndex, sqlType, typeName));
    }
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        set(parameterIndex, s -> s.setNull(parameterIndex, sqlType));
    }
    /**
     * The target type and scale are captured as given, so a replay sends the same conversion
     * request to the driver.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        set(parameterIndex, s -> s.setObject(parameterIndex, x, targetSqlType, scaleOrLength));
    }
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        set(parameterIndex, s -> s.setObject(parameterIndex, x, targetSqlType));
    }
    /**
     * The SQLType overloads go to the driver's SQLType overloads, not to the int-code versions.
     */
    @Override
    public void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        set(parameterIndex, s -> s.setObject(parameterIndex, x, targetSqlType, scaleOrLength));
    }
    @Override
    public void setObject(int parameterIndex, Object x, SQLType targetSqlType) throws SQLException {
        set(parameterIndex, s -> s.setObject(parameterIndex, x, targetSqlType));
    }
    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        set(parameterIndex, s -> s.setObject(parameterIndex, x));
    }
    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        set(parameterIndex, s -> s.setRef(parameterIndex, x));
    }
    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        set(parameterIndex, s -> s.setRowId(parameterIndex, x));
    }
    @Override
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        set(parameterIndex, s -> s.setSQLXML(parameterIndex, x));
    }
    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        set(parameterIndex, s -> s.setShort(parameterIndex, x));
    }
    /**
     * Like every setter here, a failing driver call leaves the previously recorded value at this
     * index in place.
     */
    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        set(parameterIndex, s -> s.setString(parameterIndex, x));
    }
    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        set(parameterIndex, s -> s.setTime(parameterIndex, x, cal));
    }
    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        set(parameterIndex, s -> s.setTime(parameterIndex, x));
    }
    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        set(parameterIndex, s -> s.setTimestamp(parameterIndex, x, cal));
    }
    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        set(parameterIndex, s -> s.setTimestamp(parameterIndex, x));
    }
    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        set(parameterIndex, s -> s.setURL(parameterIndex, x));
    }
    /**
     * The deprecated Unicode-stream setter is recorded the same way as the other stream setters.
     */
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        set(parameterIndex, s -> s.setUnicodeStream(parameterIndex, x, length));
    }
}

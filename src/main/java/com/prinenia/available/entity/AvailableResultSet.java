/*
 * Adapts a KbResultSet to the JDBC ResultSet interface by forwarding each call by name through
 * reflection. Every ResultSet method here except getMetaData passes through invoke. invoke logs
 * the method name, finds the KbResultSet method with exactly the parameter types given and calls
 * it. On failure it hands the exception and the stored connection to ExceptionHandler before
 * throwing an SQLException. Array, Blob, Clob and NClob values from the getObject, getBlob,
 * getClob, getNClob and getArray methods come back wrapped in the Available types with the same
 * connection, and getMetaData wraps the metadata the same way. The instance keeps no cursor state
 * of its own: row position, pending updates and closing all live in the wrapped KbResultSet.
 */
package com.prinenia.available.entity;

import com.prinenia.available.util.ExceptionHandler;
import com.prinenia.jdbc.KbResultSet;
import com.prinenia.util.KBLOGGER;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.logging.Level;

public class AvailableResultSet implements ResultSet {

    /**
     * The driver result set that every call is forwarded to. It is fixed at construction, so one
     * wrapper follows exactly one cursor for its whole life.
     */
    private final KbResultSet resultSet;

    /**
     * Connection passed to ExceptionHandler on every failed call and to each Available wrapper
     * this class creates, so all of those objects receive the same connection as this result set.
     */
    private final Connection connection;

    /**
     * The resultSet argument must be a KbResultSet at run time. Neither argument is checked for
     * null here; both are stored as given.
     */
    public AvailableResultSet(ResultSet resultSet, Connection connection) {
        // For any other ResultSet implementation this cast throws ClassCastException, so
        // construction fails before the connection field is set.
        this.resultSet = (KbResultSet) resultSet;
        this.connection = connection;
    }

    /**
     * Central dispatch. methodName and classes must match a public KbResultSet method exactly,
     * because Class.getMethod compares parameter types exactly and neither widens nor boxes them.
     * For example, updateLong passes {int.class, long.class}. Passing {int.class, int.class} would
     * look for updateLong(int, int) instead, and a failed lookup ends as a new SQLException. The
     * method is looked up again on every call, with nothing cached. The result is whatever
     * KbResultSet returned: primitives are boxed by reflection, and void methods give null.
     */
    public Object invoke(String methodName, Class<?>[] classes, Object... paramValues) throws SQLException {
        // Each forwarded call sends its method name to KBLOGGER at INFO before the lookup, with no
        // level check first. This includes each next() and each column getter.
        KBLOGGER.log(Level.INFO, methodName);
        try {
            // A null classes array selects the no-argument method. In that branch any paramValues
            // are ignored, even if some were passed.
            if (null == classes) {
                // getMethod also finds methods KbResultSet inherits, as long as they are public.
                Method method = KbResultSet.class.getMethod(methodName);
                return method.invoke(resultSet);
            } else {
                // The classes array decides the overload. For example, {int.class} and
                // {String.class} reach different getString methods on the same name.
                Method method = KbResultSet.class.getMethod(methodName, classes);
                // Method.invoke unboxes the boxed paramValues into primitive parameters such as
                // int, long or boolean. If the number or types of paramValues do not fit classes,
                // invoke throws IllegalArgumentException, which the catch below turns into a new
                // SQLException.
                return method.invoke(resultSet, paramValues);
            }
        } catch (Exception exception) {
            String debugmsg = String.format("Reflection calls KbResultSet method: %s, exception occurs",
                    methodName);
            // The formatted message and the exception object are passed to KBLOGGER only when INFO
            // is loggable, although the message string above is built in either case.
            if (KBLOGGER.isLoggable(Level.INFO)) {
                KBLOGGER.log(Level.INFO, debugmsg);
                KBLOGGER.log(Level.INFO, exception);
            }
            // ExceptionHandler receives the caught exception as it is, so a driver error still
            // sits inside an InvocationTargetException at this point. It runs before anything is
            // thrown; if it throws itself, that exception propagates instead of the ones below.
            ExceptionHandler.handleException(connection, exception);
            // A driver error reaches the caller as the driver's own SQLException, with its
            // SQLState and vendor code; a reflection failure is wrapped in a new SQLException.
            if (exception.getCause() instanceof SQLException) {
                throw (SQLException) exception.getCause();
            }
            // Reached when the caught exception has no cause, such as NoSuchMethodException for a
            // misspelled name, or when its cause is not an SQLException, such as a
            // RuntimeException thrown inside KbResultSet. The caught exception becomes the cause
            // of the new SQLException.
            throw new SQLException(exception);
        }
    }

    @Override
    public boolean next() throws SQLException {
        // Reflection returns the driver's result boxed, and the cast to Boolean unboxes it into
        // the primitive return value. The same pattern serves every primitive getter below.
        return (Boolean) invoke("next", null);
    }

    @Override
    public void close() throws SQLException {
        invoke("close", null);
    }

    @Override
    public boolean wasNull() throws SQLException {
        return (Boolean) invoke("wasNull", null);
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        // Index-based getters pass int.class, so getMethod picks the driver's int overload rather
        // than the String label overload that shares the name.
        return (String) invoke("getString", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        // The driver's primitive boolean comes back as a Boolean and is unboxed by this cast.
        return (Boolean) invoke("getBoolean", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        return (Byte) invoke("getByte", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        // Each primitive getter casts to its own wrapper type, Short here. The cast must match the
        // driver method's declared return type, or it fails with ClassCastException.
        return (Short) invoke("getShort", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        // Integer is cast and then unboxed to int. No numeric conversion is done in this class;
        // any conversion of column data happens in KbResultSet.
        return (Integer) invoke("getInt", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        return (Long) invoke("getLong", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        return (Float) invoke("getFloat", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        return (Double) invoke("getDouble", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // The two int types select the scale-taking overload. The one-argument getBigDecimal
        // further down passes a single int.class and no scale.
        return (BigDecimal) invoke("getBigDecimal", new Class<?>[]{int.class, int.class}, columnIndex, scale);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        return (byte[]) invoke("getBytes", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public java.sql.Date getDate(int columnIndex) throws SQLException {
        return (Date) invoke("getDate", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return (Time) invoke("getTime", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return (Timestamp) invoke("getTimestamp", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        // The stream is returned exactly as the driver produced it. Unlike getBlob or getClob, no
        // wrapper is added.
        return (InputStream) invoke("getAsciiStream", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // Same forwarding as getAsciiStream; only the forwarded method name differs.
        return (InputStream) invoke("getUnicodeStream", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        // Binary streams are also returned unwrapped, straight from KbResultSet.
        return (InputStream) invoke("getBinaryStream", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        // Label-based getters mirror the index ones but pass String.class. The column name is
        // therefore resolved by KbResultSet's String overload, not here.
        return (String) invoke("getString", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return (Boolean) invoke("getBoolean", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        // Byte result is cast and unboxed just like the index form above it.
        return (Byte) invoke("getByte", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return (Short) invoke("getShort", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return (Integer) invoke("getInt", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return (Long) invoke("getLong", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return (Float) invoke("getFloat", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return (Double) invoke("getDouble", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return (BigDecimal) invoke("getBigDecimal", new Class<?>[]{String.class, int.class}, columnLabel,
                scale);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return (byte[]) invoke("getBytes", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return (Date) invoke("getDate", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return (Time) invoke("getTime", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        // Timestamp values pass through as the driver created them; this class does no time-zone
        // handling of its own.
        return (Timestamp) invoke("getTimestamp", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return (InputStream) invoke("getAsciiStream", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return (InputStream) invoke("getUnicodeStream", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return (InputStream) invoke("getBinaryStream", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // Warnings are read from the driver result set itself. This wrapper collects none, and
        // clearWarnings below only forwards.
        return (SQLWarning) invoke("getWarnings", null);
    }

    @Override
    public void clearWarnings() throws SQLException {
        invoke("clearWarnings", null);
    }

    @Override
    public String getCursorName() throws SQLException {
        // The cursor name comes straight from KbResultSet, with no processing here.
        return (String) invoke("getCursorName", null);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Calls KbResultSet directly instead of going through invoke. This call is therefore not
        // logged by name, and an exception here reaches the caller unchanged without being passed
        // to ExceptionHandler.
        ResultSetMetaData rsm = resultSet.getMetaData();
        // The metadata is wrapped together with the same connection this result set holds.
        return new AvailableResultSetMetaData(rsm, connection);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        // The generic getter returns whatever Java object the driver maps the column to. Only
        // Array, Blob, Clob and NClob values are re-wrapped below.
        Object obj = invoke("getObject", new Class<?>[]{int.class}, columnIndex);

        if (obj instanceof Array) {
            return new AvailableArray((Array) obj, this.connection);
        } else if (obj instanceof Blob) {
            return new AvailableBlob((Blob) obj, this.connection);
        } else if (obj instanceof NClob) {
            return new AvailableNClob((NClob) obj, this.connection);
        } else if (obj instanceof Clob) {
            return new AvailableClob((Clob) obj, this.connection);
        } else {
            // A SQL NULL arrives here as null, because instanceof is false for null, so a null
            // column stays null. Ref, RowId, SQLXML and all other values are also returned
            // unwrapped.
            return obj;
        }
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        // Same wrapping order and rules as the index form; only the column lookup differs.
        Object obj = invoke("getObject", new Class<?>[]{String.class}, columnLabel);

        if (obj instanceof Array) {
            return new AvailableArray((Array) obj, this.connection);
        } else if (obj instanceof Blob) {
            return new AvailableBlob((Blob) obj, this.connection);
        } else if (obj instanceof NClob) {
            return new AvailableNClob((NClob) obj, this.connection);
        } else if (obj instanceof Clob) {
            return new AvailableClob((Clob) obj, this.connection);
        } else {
            return obj;
        }
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // Maps a label to the index that the int overloads take. How labels are matched is left
        // entirely to KbResultSet.
        return (Integer) invoke("findColumn", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        // Readers are returned unwrapped; only LOB and Array objects get Available wrappers.
        return (Reader) invoke("getCharacterStream", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return (Reader) invoke("getCharacterStream", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // A single int.class selects the overload without scale, as opposed to the two-int form
        // above.
        return (BigDecimal) invoke("getBigDecimal", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return (BigDecimal) invoke("getBigDecimal", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        // Cursor position queries read only the driver's state, because this wrapper tracks no
        // position of its own.
        return (Boolean) invoke("isBeforeFirst", null);
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        return (Boolean) invoke("isAfterLast", null);
    }

    @Override
    public boolean isFirst() throws SQLException {
        return (Boolean) invoke("isFirst", null);
    }

    @Override
    public boolean isLast() throws SQLException {
        return (Boolean) invoke("isLast", null);
    }

    @Override
    public void beforeFirst() throws SQLException {
        // Reflection returns null for void methods such as this one, and that value is simply
        // dropped.
        invoke("beforeFirst", null);
    }

    @Override
    public void afterLast() throws SQLException {
        invoke("afterLast", null);
    }

    @Override
    public boolean first() throws SQLException {
        // The boolean result of first() is the driver's answer, unboxed here.
        return (Boolean) invoke("first", null);
    }

    @Override
    public boolean last() throws SQLException {
        return (Boolean) invoke("last", null);
    }

    @Override
    public int getRow() throws SQLException {

        // The row number is exactly what KbResultSet reports; this wrapper adds no offset.
        return (Integer) invoke("getRow", null);
    }

    @Override
    public boolean absolute(int row) throws SQLException {

        // The row number, positive or negative, is boxed into paramValues and unboxed again for
        // the driver's int parameter. No range check happens here.
        return (Boolean) invoke("absolute", new Class<?>[]{int.class}, row);
    }

    @Override
    public boolean relative(int rows) throws SQLException {

        // Works like absolute: the offset goes to the driver unchanged, and the driver's boolean
        // result comes back.
        return (Boolean) invoke("relative", new Class<?>[]{int.class}, rows);
    }

    @Override
    public boolean previous() throws SQLException {

        return (Boolean) invoke("previous", null);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {

        // The direction constant is passed through unchecked; KbResultSet decides whether to
        // accept it.
        invoke("setFetchDirection", new Class<?>[]{int.class}, direction);
    }

    @Override
    public int getFetchDirection() throws SQLException {

        return (Integer) invoke("getFetchDirection", null);
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {

        // The fetch size hint is forwarded unchanged. A zero or negative value is handled, or
        // rejected, by KbResultSet.
        invoke("setFetchSize", new Class<?>[]{int.class}, rows);
    }

    @Override
    public int getFetchSize() throws SQLException {

        return (Integer) invoke("getFetchSize", null);
    }

    @Override
    public int getType() throws SQLException {

        // The result set type is a driver property, returned here as the driver's int constant.
        return (Integer) invoke("getType", null);
    }

    @Override
    public int getConcurrency() throws SQLException {

        return (Integer) invoke("getConcurrency", null);
    }

    @Override
    public boolean rowUpdated() throws SQLException {

        // Row status flags such as rowUpdated come only from KbResultSet, since no update is
        // recorded in this class.
        return (Boolean) invoke("rowUpdated", null);
    }

    @Override
    public boolean rowInserted() throws SQLException {

        return (Boolean) invoke("rowInserted", null);
    }

    @Override
    public boolean rowDeleted() throws SQLException {

        return (Boolean) invoke("rowDeleted", null);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {

        // Update methods only change the driver's current or insert row; nothing is buffered in
        // this wrapper. updateRow or insertRow still has to follow for the change to be written.
        invoke("updateNull", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {

        // boolean.class matches the primitive parameter; Boolean.class would not be found by the
        // exact lookup.
        invoke("updateBoolean", new Class<?>[]{int.class, boolean.class}, columnIndex, x);

    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {

        invoke("updateByte", new Class<?>[]{int.class, byte.class}, columnIndex, x);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {

        invoke("updateShort", new Class<?>[]{int.class, short.class}, columnIndex, x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {

        invoke("updateInt", new Class<?>[]{int.class, int.class}, columnIndex, x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        // long.class is required here. The boxed Long in paramValues is unboxed back to long by
        // Method.invoke.
        invoke("updateLong", new Class<?>[]{int.class, long.class}, columnIndex, x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        // float.class selects the float overload. A boxed Float is passed and unboxed by
        // reflection.
        invoke("updateFloat", new Class<?>[]{int.class, float.class}, columnIndex, x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        invoke("updateDouble", new Class<?>[]{int.class, double.class}, columnIndex, x);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        invoke("updateBigDecimal", new Class<?>[]{int.class, BigDecimal.class}, columnIndex, x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        // The String value, including null, is forwarded as is. Null handling is the driver's.
        invoke("updateString", new Class<?>[]{int.class, String.class}, columnIndex, x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        // The array reference itself goes to the driver; no copy is made in this class.
        invoke("updateBytes", new Class<?>[]{int.class, byte[].class}, columnIndex, x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        invoke("updateDate", new Class<?>[]{int.class, Date.class}, columnIndex, x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        invoke("updateTime", new Class<?>[]{int.class, Time.class}, columnIndex, x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        // Only the declared Timestamp type is used for lookup. A subclass value still fits,
        // because invoke accepts any instance of the declared parameter type.
        invoke("updateTimestamp", new Class<?>[]{int.class, Timestamp.class},
                columnIndex, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        // int.class for the length picks the int-length overload. The long-length form further
        // down passes long.class, and the lengthless form passes only two types, so each of the
        // three overloads is reached through its own classes array.
        invoke("updateAsciiStream", new Class<?>[]{int.class, InputStream.class, int.class},
                columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        invoke("updateBinaryStream", new Class<?>[]{int.class, InputStream.class, int.class},
                columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        invoke("updateCharacterStream", new Class<?>[]{int.class, Reader.class, int.class},
                columnIndex, x, length);
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        // scaleOrLength is passed unchanged; how it is read for the given object is left to
        // KbResultSet.
        invoke("updateObject", new Class<?>[]{int.class, Object.class, int.class}, columnIndex,
                x, scaleOrLength);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        // Object.class matches the declared parameter, so any value, including null, can be
        // forwarded.
        invoke("updateObject", new Class<?>[]{int.class, Object.class}, columnIndex, x);
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        // Label-based update methods follow the same pattern, with String.class first.
        invoke("updateNull", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        invoke("updateBoolean", new Class<?>[]{String.class, boolean.class}, columnLabel, x);
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        invoke("updateByte", new Class<?>[]{String.class, byte.class}, columnLabel, x);
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        invoke("updateShort", new Class<?>[]{String.class, short.class}, columnLabel, x);
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        invoke("updateInt", new Class<?>[]{String.class, int.class}, columnLabel, x);
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        invoke("updateLong", new Class<?>[]{String.class, long.class}, columnLabel, x);
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        invoke("updateFloat", new Class<?>[]{String.class, float.class}, columnLabel, x);
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        invoke("updateDouble", new Class<?>[]{String.class, double.class}, columnLabel, x);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        // BigDecimal values are forwarded without rounding or scale changes in this class.
        invoke("updateBigDecimal", new Class<?>[]{String.class, BigDecimal.class}, columnLabel,
                x);
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        invoke("updateString", new Class<?>[]{String.class, String.class}, columnLabel, x);
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        invoke("updateBytes", new Class<?>[]{String.class, byte[].class}, columnLabel, x);
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        invoke("updateDate", new Class<?>[]{String.class, Date.class}, columnLabel, x);
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        invoke("updateTime", new Class<?>[]{String.class, Time.class}, columnLabel, x);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        // Same as the index form, with the column chosen by label.
        invoke("updateTimestamp", new Class<?>[]{String.class, Timestamp.class}, columnLabel, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        invoke("updateAsciiStream", new Class<?>[]{String.class, InputStream.class, int.class},
                columnLabel, x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        invoke("updateBinaryStream", new Class<?>[]{String.class, InputStream.class, int.class},
                columnLabel, x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        invoke("updateCharacterStream", new Class<?>[]{String.class, Reader.class, int.class},
                columnLabel, reader, length);
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        invoke("updateObject", new Class<?>[]{String.class, Object.class, int.class}, columnLabel,
                x, scaleOrLength);
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        invoke("updateObject", new Class<?>[]{String.class, Object.class}, columnLabel, x);
    }

    @Override
    public void insertRow() throws SQLException {
        // Like every row-changing call, insertRow goes through invoke, so a failure is logged and
        // passed to ExceptionHandler with the connection before it is rethrown.
        invoke("insertRow", null);
    }

    @Override
    public void updateRow() throws SQLException {
        // Sends the updates made through the update methods above. Those were applied directly on
        // KbResultSet, so the driver already holds them.
        invoke("updateRow", null);

    }

    @Override
    public void deleteRow() throws SQLException {
        // Deletion is done by the driver; this wrapper keeps no row list to adjust.
        invoke("deleteRow", null);
    }

    @Override
    public void refreshRow() throws SQLException {
        // Refreshing reloads the driver's row; there is no local copy in this class to invalidate.
        invoke("refreshRow", null);
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        // Pending updates live only in KbResultSet, so cancelling them needs no local cleanup.
        invoke("cancelRowUpdates", null);
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        // The wrapper keeps no insert-row flag. Returning depends on moveToCurrentRow reaching the
        // same KbResultSet.
        invoke("moveToInsertRow", null);
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        // Restores the driver's cursor; nothing else changes here.
        invoke("moveToCurrentRow", null);

    }

    @Override
    public Statement getStatement() throws SQLException {

        // Returns the driver's Statement as is, not a wrapped one. Calls made on it therefore
        // bypass this class's logging and ExceptionHandler.
        return (Statement) invoke("getStatement", null);
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        // Type-map variant. The map goes to the driver unchanged, and the result is wrapped by the
        // same rules as getObject(int).
        Object obj = invoke("getObject", new Class<?>[]{int.class, Map.class}, columnIndex, map);
        if (obj instanceof Array) {
            return new AvailableArray((Array) obj, connection);
        } else if (obj instanceof Blob) {
            return new AvailableBlob((Blob) obj, connection);
        } else if (obj instanceof NClob) {
            return new AvailableNClob((NClob) obj, connection);
        } else if (obj instanceof Clob) {
            return new AvailableClob((Clob) obj, connection);
        } else {
            return obj;
        }
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        // Ref values are returned unwrapped, unlike Blob, Clob, NClob and Array.
        return (Ref) invoke("getRef", new Class<?>[]{int.class}, columnIndex);
    }

    /**
     * A value is wrapped in AvailableBlob together with the connection; SQL NULL stays null.
     */
    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        Blob blob = (Blob) invoke("getBlob", new Class<?>[]{int.class}, columnIndex);
        // Without this check, a NULL column would still produce an AvailableBlob built around
        // null.
        if (blob == null) {
            return null;
        }
        return new AvailableBlob(blob, this.connection);
    }

    /**
     * A value is wrapped in AvailableClob together with the connection; SQL NULL stays null.
     */
    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        Clob clob = (Clob) invoke("getClob", new Class<?>[]{int.class}, columnIndex);
        // Same null guard as getBlob, so only a real Clob value gets a wrapper.
        if (clob == null) {
            return null;
        }
        return new AvailableClob(clob, this.connection);
    }

    /**
     * A value is wrapped in AvailableArray together with the connection; SQL NULL stays null.
     */
    @Override
    public Array getArray(int columnIndex) throws SQLException {
        Array array = (Array) invoke("getArray", new Class<?>[]{int.class}, columnIndex);
        // A null array from the driver is returned directly rather than wrapped.
        if (array == null) {
            return null;
        }
        return new AvailableArray(array, this.connection);
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        Object obj = invoke("getObject", new Class<?>[]{String.class, Map.class}, columnLabel, map);
        if (obj instanceof Array) {
            return new AvailableArray((Array) obj, this.connection);
        } else if (obj instanceof Blob) {
            return new AvailableBlob((Blob) obj, this.connection);
        } else if (obj instanceof NClob) {
            return new AvailableNClob((NClob) obj, this.connection);
        } else if (obj instanceof Clob) {
            return new AvailableClob((Clob) obj, this.connection);
        } else {
            return obj;
        }
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        return (Ref) invoke("getRef", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        // The label is resolved by the driver's getBlob(String); the result is then handled
        // exactly as in the index form.
        Blob blob = (Blob) invoke("getBlob", new Class<?>[]{String.class}, columnLabel);
        if (blob == null) {
            return null;
        }
        return new AvailableBlob(blob, this.connection);
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        Clob clob = (Clob) invoke("getClob", new Class<?>[]{String.class}, columnLabel);
        // A null Clob stays null here, so callers can test the value without unwrapping.
        if (clob == null) {
            return null;
        }
        return new AvailableClob(clob, this.connection);
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        Array array = (Array) invoke("getArray", new Class<?>[]{String.class}, columnLabel);
        // The same null guard applies to the label form of getArray.
        if (array == null) {
            return null;
        }
        return new AvailableArray(array, this.connection);
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // The Calendar is passed through to the driver to build the Date. A null Calendar is not
        // replaced with a default here.
        return (Date) invoke("getDate", new Class<?>[]{int.class, Calendar.class}, columnIndex, cal);
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        // Label variant; the Calendar again reaches the driver unchanged.
        return (Date) invoke("getDate", new Class<?>[]{String.class, Calendar.class}, columnLabel, cal);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return (Time) invoke("getTime", new Class<?>[]{int.class, Calendar.class}, columnIndex, cal);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return (Time) invoke("getTime", new Class<?>[]{String.class, Calendar.class}, columnLabel, cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        // int.class plus Calendar.class select the calendar-aware timestamp overload.
        return (Timestamp) invoke("getTimestamp", new Class<?>[]{int.class, Calendar.class},
                columnIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return (Timestamp) invoke("getTimestamp", new Class<?>[]{String.class, Calendar.class},
                columnLabel, cal);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        // URL values are returned as the driver produced them.
        return (URL) invoke("getURL", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        return (URL) invoke("getURL", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        // The Ref argument is forwarded without unwrapping or checks.
        invoke("updateRef", new Class<?>[]{int.class, Ref.class}, columnIndex, x);
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        invoke("updateRef", new Class<?>[]{String.class, Ref.class}, columnLabel, x);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        // The Blob argument goes to the driver as given. An AvailableBlob obtained from this class
        // is not unwrapped first.
        invoke("updateBlob", new Class<?>[]{int.class, Blob.class}, columnIndex, x);
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        invoke("updateBlob", new Class<?>[]{String.class, Blob.class}, columnLabel, x);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        // Same for Clob: whatever object the caller supplies reaches KbResultSet directly.
        invoke("updateClob", new Class<?>[]{int.class, Clob.class}, columnIndex, x);
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        invoke("updateClob", new Class<?>[]{String.class, Clob.class}, columnLabel, x);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        // Arrays are forwarded as given, so an AvailableArray from this class reaches the driver
        // in its wrapper.
        invoke("updateArray", new Class<?>[]{int.class, Array.class}, columnIndex, x);
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        invoke("updateArray", new Class<?>[]{String.class, Array.class}, columnLabel, x);
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        return (RowId) invoke("getRowId", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return (RowId) invoke("getRowId", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        // RowId values are passed on without conversion.
        invoke("updateRowId", new Class<?>[]{int.class, RowId.class}, columnIndex, x);
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        invoke("updateRowId", new Class<?>[]{String.class, RowId.class}, columnLabel, x);
    }

    @Override
    public int getHoldability() throws SQLException {
        // Holdability is the driver's value, unboxed from Integer.
        return (Integer) invoke("getHoldability", null);
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Answers from the driver's state. close above records nothing locally, so the result
        // depends only on KbResultSet.
        return (Boolean) invoke("isClosed", null);
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        // NString updates look up the same parameter types as updateString and differ only in the
        // method name forwarded.
        invoke("updateNString", new Class<?>[]{int.class, String.class}, columnIndex, nString);
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        // Label form, with String.class for both the label and the value.
        invoke("updateNString", new Class<?>[]{String.class, String.class}, columnLabel, nString);
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        // An NClob argument is forwarded unchanged, even when it is an AvailableNClob from this
        // class.
        invoke("updateNClob", new Class<?>[]{int.class, NClob.class}, columnIndex, nClob);
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        invoke("updateNClob", new Class<?>[]{String.class, NClob.class}, columnLabel, nClob);
    }

    /**
     * As with getClob, a value is wrapped together with the connection; SQL NULL stays null.
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        NClob nclob = (NClob) invoke("getNClob", new Class<?>[]{int.class}, columnIndex);
        if (nclob == null) {
            return null;
        }
        return new AvailableNClob(nclob, this.connection);
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        // Same null handling as the index form: a wrapper is created only for a non-null NClob.
        NClob nclob = (NClob) invoke("getNClob", new Class<?>[]{String.class}, columnLabel);
        if (nclob == null) {
            return null;
        }
        return new AvailableNClob(nclob, this.connection);
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        // SQLXML values are not wrapped and go to the caller exactly as the driver returned them.
        return (SQLXML) invoke("getSQLXML", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return (SQLXML) invoke("getSQLXML", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        // The SQLXML object is handed over unchanged.
        invoke("updateSQLXML", new Class<?>[]{int.class, SQLXML.class}, columnIndex, xmlObject);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        invoke("updateSQLXML", new Class<?>[]{String.class, SQLXML.class}, columnLabel,
                xmlObject);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        // National strings are returned like getString, with no conversion in this class.
        return (String) invoke("getNString", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return (String) invoke("getNString", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        // National character readers are returned unwrapped.
        return (Reader) invoke("getNCharacterStream", new Class<?>[]{int.class}, columnIndex);
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return (Reader) invoke("getNCharacterStream", new Class<?>[]{String.class}, columnLabel);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        // long.class selects the long-length overload for national character streams.
        invoke("updateNCharacterStream", new Class<?>[]{int.class, Reader.class, long.class},
                columnIndex, x, length);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length)
            throws SQLException {
        // Label form of the long-length national stream update.
        invoke("updateNCharacterStream", new Class<?>[]{String.class, Reader.class, long.class},
                columnLabel, reader, length);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        invoke("updateAsciiStream", new Class<?>[]{int.class, InputStream.class, long.class},
                columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        invoke("updateBinaryStream", new Class<?>[]{int.class, InputStream.class, long.class},
                columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        invoke("updateCharacterStream", new Class<?>[]{int.class, Reader.class, long.class},
                columnIndex, x, length);

    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        invoke("updateAsciiStream", new Class<?>[]{String.class, InputStream.class, long.class},
                columnLabel, x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        invoke("updateBinaryStream", new Class<?>[]{String.class, InputStream.class, long.class},
                columnLabel, x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length)
            throws SQLException {
        invoke("updateCharacterStream", new Class<?>[]{String.class, Reader.class, long.class},
                columnLabel, reader, length);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        // InputStream plus long selects the stream-with-length updateBlob, distinct from the
        // Blob-object form above.
        invoke("updateBlob", new Class<?>[]{int.class, InputStream.class, long.class},
                columnIndex, inputStream, length);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        invoke("updateBlob", new Class<?>[]{String.class, InputStream.class, long.class}, columnLabel,
                inputStream, length);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        // Reader plus long selects the stream-with-length updateClob; the stream is not read here.
        invoke("updateClob", new Class<?>[]{int.class, Reader.class, long.class}, columnIndex,
                reader, length);

    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        invoke("updateClob", new Class<?>[]{String.class, Reader.class, long.class}, columnLabel,
                reader, length);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        // Same for NClob: the Reader and its length go to the driver untouched.
        invoke("updateNClob", new Class<?>[]{int.class, Reader.class, long.class}, columnIndex,
                reader, length);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        invoke("updateNClob", new Class<?>[]{String.class, Reader.class, long.class}, columnLabel,
                reader, length);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        // Lengthless stream forms pass only two parameter types, which selects the separate
        // overload that takes no length.
        invoke("updateNCharacterStream", new Class<?>[]{int.class, Reader.class}, columnIndex, x);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        invoke("updateNCharacterStream", new Class<?>[]{String.class, Reader.class}, columnLabel,
                reader);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        invoke("updateAsciiStream", new Class<?>[]{int.class, InputStream.class}, columnIndex, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        // The lengthless binary stream form; how far the stream is read is decided by the driver.
        invoke("updateBinaryStream", new Class<?>[]{int.class, InputStream.class}, columnIndex, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        invoke("updateCharacterStream", new Class<?>[]{int.class, Reader.class}, columnIndex, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        invoke("updateAsciiStream", new Class<?>[]{String.class, InputStream.class}, columnLabel,
                x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        invoke("updateBinaryStream", new Class<?>[]{String.class, InputStream.class}, columnLabel,
                x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        invoke("updateCharacterStream", new Class<?>[]{String.class, Reader.class}, columnLabel,
                reader);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        // An InputStream selects the stream overload of updateBlob rather than the Blob-object
        // one, because getMethod compares parameter types exactly.
        invoke("updateBlob", new Class<?>[]{int.class, InputStream.class}, columnIndex, inputStream);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        invoke("updateBlob", new Class<?>[]{String.class, InputStream.class}, columnLabel, inputStream);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        // A Reader without a length selects the lengthless updateClob overload.
        invoke("updateClob", new Class<?>[]{int.class, Reader.class}, columnIndex, reader);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        invoke("updateClob", new Class<?>[]{String.class, Reader.class}, columnLabel, reader);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        // Lengthless NClob stream update, forwarded like the Clob version.
        invoke("updateNClob", new Class<?>[]{int.class, Reader.class}, columnIndex, reader);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        // Label form of the lengthless NClob update.
        invoke("updateNClob", new Class<?>[]{String.class, Reader.class}, columnLabel, reader);
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // Because of erasure, the cast to T is unchecked here. A mismatch between type and the
        // driver's result shows up only when the caller uses the value.
        T obj = (T) invoke("getObject", new Class<?>[]{int.class, Class.class}, columnIndex,
                type);

        // A wrapped result is cast back to T. This holds when type names the matching JDBC
        // interface: for example, Blob.class gives an AvailableBlob, which is a Blob, as getBlob's
        // return type shows.
        if (obj instanceof Array) {
            return (T) new AvailableArray((Array) obj, this.connection);
        } else if (obj instanceof Blob) {
            return (T) new AvailableBlob((Blob) obj, this.connection);
        } else if (obj instanceof NClob) {
            return (T) new AvailableNClob((NClob) obj, this.connection);
        } else if (obj instanceof Clob) {
            return (T) new AvailableClob((Clob) obj, this.connection);
        } else {
            // Non-LOB values, and null, are returned exactly as the driver converted them to T.
            return obj;
        }
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // Same wrapping rules as the index form, with the column chosen by label.
        T obj = (T) invoke("getObject", new Class<?>[]{String.class, Class.class}, columnLabel,
                type);

        if (obj instanceof Array) {
            return (T) new AvailableArray((Array) obj, this.connection);
        } else if (obj instanceof Blob) {
            return (T) new AvailableBlob((Blob) obj, this.connection);
        } else if (obj instanceof NClob) {
            return (T) new AvailableNClob((NClob) obj, this.connection);
        } else if (obj instanceof Clob) {
            return (T) new AvailableClob((Clob) obj, this.connection);
        } else {
            return obj;
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The unwrap request is answered by KbResultSet, so iface is checked against the driver
        // object, not against this wrapper.
        return (T) invoke("unwrap", new Class<?>[]{Class.class}, iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Likewise answered by the driver object; this class adds no answer for its own type.
        return (Boolean) invoke("isWrapperFor", new Class<?>[]{Class.class}, iface);
    }

}

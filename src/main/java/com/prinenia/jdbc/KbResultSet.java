/*
 * Wraps a pgjdbc result set so callers get back the KbStatement that produced it and see composite
 * values as KbStruct objects. Nearly every ResultSet method forwards unchanged to the wrapped
 * pgResultSet, which owns the cursor position, fetch size, pending updates and the open or closed
 * state. Only the two single-argument getObject overloads pass their value through toStruct, which
 * asks the statement's connection for its TypeInfo to decide whether a PGobject's type name maps
 * to a STRUCT. getTupleCount reads pgjdbc's private rows list through a reflective Field resolved
 * once when the class loads. The static parsers reuse pgjdbc's own number parsing for composite
 * fields.
 */
package com.prinenia.jdbc;

import com.prinenia.core.TypeInfo;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import org.postgresql.jdbc.PgResultSet;
import org.postgresql.util.PGobject;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A result of a {@link KbStatement}: forwards to pgjdbc's result set, answers getStatement with the
 * KbStatement, and hands composite values on as {@link KbStruct}s.
 */
public class KbResultSet implements ResultSet {

    // pgjdbc keeps the rows it holds in this field; it offers no public count of them.
    private static final Field ROWS;

    static {
        // The lookup runs once, when the class is initialised, and getDeclaredField searches only
        // PgResultSet itself, not its superclasses. If the field is not found there, the class
        // fails to initialise and every later use of KbResultSet in the same class loader throws
        // NoClassDefFoundError.
        try {
            ROWS = PgResultSet.class.getDeclaredField("rows");
            // setAccessible lifts the private access check so that ROWS.get can read the field.
            // Without it, get throws IllegalAccessException, which getTupleCount turns into a
            // KSQLException on every call.
            ROWS.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // A static initializer cannot throw a checked exception, so NoSuchFieldException is
            // wrapped in the error type that marks a failed class initialisation, keeping the
            // original exception as its cause.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Returned as is by getStatement. It is also the only route to the connection, whose TypeInfo
     * toStruct uses and which getMetaData hands on to KbResultSetMetaData.
     */
    private final KbStatement statement;

    /**
     * Receives every call this class does not handle itself. Because cursor state lives here,
     * moving, reading and updating all act on this one object, and closing the wrapper closes it.
     */
    private final ResultSet pgResultSet;

    /**
     * Neither argument is checked for null. A null pgResultSet first shows up as a
     * NullPointerException on a forwarded call. A null statement shows up only when getMetaData or
     * toStruct asks it for the connection, or when a caller uses what getStatement returns.
     */
    public KbResultSet(KbStatement statement, ResultSet pgResultSet) {
        this.statement = statement;
        this.pgResultSet = pgResultSet;
    }

    /**
     * The number of rows this result holds: all of them, unless a fetch size makes it hold one batch
     * at a time. 0 once closed.
     */
    public int getTupleCount() throws SQLException {
        // unwrap(PgResultSet.class) reaches the pgjdbc object even when pgResultSet is itself a
        // wrapper around it, and any SQLException from unwrap propagates unchanged. ROWS.get then
        // reads the list as it is at this moment, so the count can change after a later fetch.
        try {
            List<?> rows = (List<?>) ROWS.get(pgResultSet.unwrap(PgResultSet.class));
            // A null list is counted as 0 rows instead of failing with a NullPointerException. For
            // example, a result holding three rows returns 3, and after the list has been dropped
            // it returns 0.
            return rows == null ? 0 : rows.size();
        } catch (IllegalAccessException e) {
            // Only IllegalAccessException is caught here. It is rethrown as a KSQLException with
            // UNEXPECTED_ERROR and keeps the reflective failure as its cause.
            throw new KSQLException("Cannot count the rows of a result", KSQLState.UNEXPECTED_ERROR, e);
        }
    }

    /**
     * pgjdbc hands a composite value on as a PGobject named after its type: that becomes a KbStruct.
     */
    private Object toStruct(Object value) throws SQLException {
        // The instanceof test is false for null and for any class other than PGobject, so those
        // values reach the final return untouched. Plain columns such as int or text therefore
        // cost no type lookup.
        if (value instanceof PGobject) {
            PGobject object = (PGobject) value;
            KbConnection connection = statement.getConnection();
            TypeInfo typeInfo = connection.getTypeInfo();
            // Takes two steps. The PGobject's type name is resolved to an oid, and that oid is
            // mapped to a java.sql.Types code. Only a STRUCT code leads to conversion, so every
            // other PGobject is returned unchanged. The type name is read twice from the same
            // object, once for this lookup and once for the KbStruct below.
            int oid = typeInfo.getKBType(object.getType());
            if (typeInfo.getSQLType(oid) == Types.STRUCT) {
                // KbStruct is given the connection, the type name, the oid just resolved, and the
                // composite's text form from getValue. The struct itself does any further
                // interpretation of that text.
                return new KbStruct(connection, object.getType(), oid, object.getValue());
            }
        }
        // Reached both for non-PGobject values and for PGobject types that TypeInfo does not
        // report as STRUCT. In each case the caller receives exactly what pgjdbc produced.
        return value;
    }

    // The statics below parse a field of a composite's text form, as pgjdbc does.

    public static int toInt(String s) throws SQLException {
        // Delegates to pgjdbc's public static parser, so a field cut from a composite's text
        // converts exactly as a column read through pgjdbc would. A parse failure arrives as the
        // SQLException that pgjdbc throws.
        return PgResultSet.toInt(s);
    }

    public static long toLong(String s) throws SQLException {
        // Same delegation as toInt, here to pgjdbc's long parser. A malformed field fails with
        // pgjdbc's SQLException rather than a NumberFormatException.
        return PgResultSet.toLong(s);
    }

    public static float toFloat(String s) throws SQLException {
        // Delegates to pgjdbc's float parser. Whatever text pgjdbc accepts for a float column is
        // accepted here too.
        return PgResultSet.toFloat(s);
    }

    public static double toDouble(String s) throws SQLException {
        // Delegates to pgjdbc's double parser, keeping composite fields and plain double columns
        // consistent.
        return PgResultSet.toDouble(s);
    }

    public static BigDecimal toBigDecimal(String s) throws SQLException {
        // Delegates to pgjdbc's BigDecimal parser, so numeric fields inside a composite follow the
        // same rules as numeric columns.
        return PgResultSet.toBigDecimal(s);
    }

    @Override
    public KbStatement getStatement() {
        // Returns the wrapping KbStatement instead of pgjdbc's own statement, so a caller that
        // walks from result to statement to connection stays within the Kb classes. The covariant
        // return type saves callers a cast.
        return statement;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Builds a new KbResultSetMetaData on each call, pairing pgjdbc's metadata with the
        // statement's connection. Callers that need the metadata repeatedly can keep the returned
        // object.
        return new KbResultSetMetaData(statement.getConnection(), pgResultSet.getMetaData());
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        // Reads the value through pgjdbc first and only then converts composites. Because of this
        // order, a null column stays null and wasNull still reflects this read.
        return toStruct(pgResultSet.getObject(columnIndex));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        // Behaves like the index overload. pgjdbc resolves the label to a column, and the value
        // then goes through the same composite check.
        return toStruct(pgResultSet.getObject(columnLabel));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Checking this object first means that asking for ResultSet or KbResultSet returns the
        // wrapper itself. Any other interface, such as PgResultSet, is looked up in pgjdbc, which
        // throws SQLException if it cannot supply it.
        return iface.isInstance(this) ? iface.cast(this) : pgResultSet.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Uses the same two-step check as unwrap, so it returns true exactly for the interfaces
        // that unwrap would satisfy.
        return iface.isInstance(this) || pgResultSet.isWrapperFor(iface);
    }

    @Override
    public boolean absolute(int row) throws SQLException { return pgResultSet.absolute(row); }
    @Override
    public void afterLast() throws SQLException { pgResultSet.afterLast(); }
    @Override
    public void beforeFirst() throws SQLException { pgResultSet.beforeFirst(); }
    @Override
    public void cancelRowUpdates() throws SQLException { pgResultSet.cancelRowUpdates(); }
    @Override
    public void clearWarnings() throws SQLException { pgResultSet.clearWarnings(); }
    /**
     * Closes the pgjdbc result. getTupleCount on this wrapper keeps reading the same object
     * afterwards, and nothing is cleared here.
     */
    @Override
    public void close() throws SQLException { pgResultSet.close(); }
    @Override
    public void deleteRow() throws SQLException { pgResultSet.deleteRow(); }
    /**
     * Label lookup is pgjdbc's, so its case and duplicate-label rules apply to every label-based
     * getter and updater in this class.
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException { return pgResultSet.findColumn(columnLabel); }
    @Override
    public boolean first() throws SQLException { return pgResultSet.first(); }
    @Override
    public Array getArray(String columnLabel) throws SQLException { return pgResultSet.getArray(columnLabel); }
    @Override
    public Array getArray(int columnIndex) throws SQLException { return pgResultSet.getArray(columnIndex); }
    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return pgResultSet.getAsciiStream(columnLabel);
    }
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return pgResultSet.getAsciiStream(columnIndex);
    }
    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        // The deprecated scale overloads pass the scale through untouched; any rounding to that
        // scale happens in pgjdbc.
        return pgResultSet.getBigDecimal(columnLabel, scale);
    }
    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return pgResultSet.getBigDecimal(columnLabel);
    }
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return pgResultSet.getBigDecimal(columnIndex, scale);
    }
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return pgResultSet.getBigDecimal(columnIndex);
    }
    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return pgResultSet.getBinaryStream(columnLabel);
    }
    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return pgResultSet.getBinaryStream(columnIndex);
    }
    @Override
    public Blob getBlob(String columnLabel) throws SQLException { return pgResultSet.getBlob(columnLabel); }
    @Override
    public Blob getBlob(int columnIndex) throws SQLException { return pgResultSet.getBlob(columnIndex); }
    @Override
    public boolean getBoolean(String columnLabel) throws SQLException { return pgResultSet.getBoolean(columnLabel); }
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException { return pgResultSet.getBoolean(columnIndex); }
    @Override
    public byte getByte(String columnLabel) throws SQLException { return pgResultSet.getByte(columnLabel); }
    @Override
    public byte getByte(int columnIndex) throws SQLException { return pgResultSet.getByte(columnIndex); }
    @Override
    public byte[] getBytes(String columnLabel) throws SQLException { return pgResultSet.getBytes(columnLabel); }
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException { return pgResultSet.getBytes(columnIndex); }
    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return pgResultSet.getCharacterStream(columnLabel);
    }
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return pgResultSet.getCharacterStream(columnIndex);
    }
    @Override
    public Clob getClob(String columnLabel) throws SQLException { return pgResultSet.getClob(columnLabel); }
    @Override
    public Clob getClob(int columnIndex) throws SQLException { return pgResultSet.getClob(columnIndex); }
    @Override
    public int getConcurrency() throws SQLException { return pgResultSet.getConcurrency(); }
    @Override
    public String getCursorName() throws SQLException { return pgResultSet.getCursorName(); }
    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return pgResultSet.getDate(columnLabel, cal);
    }
    @Override
    public Date getDate(String columnLabel) throws SQLException { return pgResultSet.getDate(columnLabel); }
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return pgResultSet.getDate(columnIndex, cal);
    }
    @Override
    public Date getDate(int columnIndex) throws SQLException { return pgResultSet.getDate(columnIndex); }
    @Override
    public double getDouble(String columnLabel) throws SQLException { return pgResultSet.getDouble(columnLabel); }
    @Override
    public double getDouble(int columnIndex) throws SQLException { return pgResultSet.getDouble(columnIndex); }
    /**
     * Fetch direction and fetch size are kept by pgjdbc. A fetch size limits how many rows pgjdbc
     * holds at once, which in turn limits what getTupleCount can report.
     */
    @Override
    public int getFetchDirection() throws SQLException { return pgResultSet.getFetchDirection(); }
    @Override
    public int getFetchSize() throws SQLException { return pgResultSet.getFetchSize(); }
    @Override
    public float getFloat(String columnLabel) throws SQLException { return pgResultSet.getFloat(columnLabel); }
    @Override
    public float getFloat(int columnIndex) throws SQLException { return pgResultSet.getFloat(columnIndex); }
    @Override
    public int getHoldability() throws SQLException { return pgResultSet.getHoldability(); }
    @Override
    public int getInt(String columnLabel) throws SQLException { return pgResultSet.getInt(columnLabel); }
    @Override
    public int getInt(int columnIndex) throws SQLException { return pgResultSet.getInt(columnIndex); }
    @Override
    public long getLong(String columnLabel) throws SQLException { return pgResultSet.getLong(columnLabel); }
    @Override
    public long getLong(int columnIndex) throws SQLException { return pgResultSet.getLong(columnIndex); }
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return pgResultSet.getNCharacterStream(columnLabel);
    }
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return pgResultSet.getNCharacterStream(columnIndex);
    }
    @Override
    public NClob getNClob(String columnLabel) throws SQLException { return pgResultSet.getNClob(columnLabel); }
    @Override
    public NClob getNClob(int columnIndex) throws SQLException { return pgResultSet.getNClob(columnIndex); }
    @Override
    public String getNString(String columnLabel) throws SQLException { return pgResultSet.getNString(columnLabel); }
    @Override
    public String getNString(int columnIndex) throws SQLException { return pgResultSet.getNString(columnIndex); }
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // The typed and map-based getObject overloads skip toStruct, so a composite requested this
        // way arrives in whatever form pgjdbc produces, not as a KbStruct.
        return pgResultSet.getObject(columnLabel, type);
    }
    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return pgResultSet.getObject(columnLabel, map);
    }
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return pgResultSet.getObject(columnIndex, type);
    }
    /**
     * As with the other map overload, the type map is given to pgjdbc as is, and no KbStruct
     * conversion is applied to the result.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return pgResultSet.getObject(columnIndex, map);
    }
    @Override
    public Ref getRef(String columnLabel) throws SQLException { return pgResultSet.getRef(columnLabel); }
    @Override
    public Ref getRef(int columnIndex) throws SQLException { return pgResultSet.getRef(columnIndex); }
    /**
     * The row number comes from pgjdbc's cursor. It counts rows within the whole result and is
     * separate from the size of the batch that getTupleCount measures.
     */
    @Override
    public int getRow() throws SQLException { return pgResultSet.getRow(); }
    @Override
    public RowId getRowId(String columnLabel) throws SQLException { return pgResultSet.getRowId(columnLabel); }
    @Override
    public RowId getRowId(int columnIndex) throws SQLException { return pgResultSet.getRowId(columnIndex); }
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException { return pgResultSet.getSQLXML(columnLabel); }
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException { return pgResultSet.getSQLXML(columnIndex); }
    @Override
    public short getShort(String columnLabel) throws SQLException { return pgResultSet.getShort(columnLabel); }
    @Override
    public short getShort(int columnIndex) throws SQLException { return pgResultSet.getShort(columnIndex); }
    @Override
    public String getString(String columnLabel) throws SQLException { return pgResultSet.getString(columnLabel); }
    /**
     * String reads bypass toStruct. A composite column read with getString returns its text form,
     * the same text that toStruct would hand to KbStruct.
     */
    @Override
    public String getString(int columnIndex) throws SQLException { return pgResultSet.getString(columnIndex); }
    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return pgResultSet.getTime(columnLabel, cal);
    }
    @Override
    public Time getTime(String columnLabel) throws SQLException { return pgResultSet.getTime(columnLabel); }
    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return pgResultSet.getTime(columnIndex, cal);
    }
    @Override
    public Time getTime(int columnIndex) throws SQLException { return pgResultSet.getTime(columnIndex); }
    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return pgResultSet.getTimestamp(columnLabel, cal);
    }
    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return pgResultSet.getTimestamp(columnLabel);
    }
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return pgResultSet.getTimestamp(columnIndex, cal);
    }
    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException { return pgResultSet.getTimestamp(columnIndex); }
    @Override
    public int getType() throws SQLException { return pgResultSet.getType(); }
    @Override
    public URL getURL(String columnLabel) throws SQLException { return pgResultSet.getURL(columnLabel); }
    @Override
    public URL getURL(int columnIndex) throws SQLException { return pgResultSet.getURL(columnIndex); }
    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return pgResultSet.getUnicodeStream(columnLabel);
    }
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return pgResultSet.getUnicodeStream(columnIndex);
    }
    /**
     * Warnings come from pgjdbc's result, so clearWarnings and getWarnings here act on the same
     * chain.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException { return pgResultSet.getWarnings(); }
    @Override
    public void insertRow() throws SQLException { pgResultSet.insertRow(); }
    @Override
    public boolean isAfterLast() throws SQLException { return pgResultSet.isAfterLast(); }
    @Override
    public boolean isBeforeFirst() throws SQLException { return pgResultSet.isBeforeFirst(); }
    /**
     * Reports pgjdbc's closed state. The wrapper keeps no closed flag of its own, so this always
     * agrees with the pgjdbc result.
     */
    @Override
    public boolean isClosed() throws SQLException { return pgResultSet.isClosed(); }
    @Override
    public boolean isFirst() throws SQLException { return pgResultSet.isFirst(); }
    @Override
    public boolean isLast() throws SQLException { return pgResultSet.isLast(); }
    @Override
    public boolean last() throws SQLException { return pgResultSet.last(); }
    @Override
    public void moveToCurrentRow() throws SQLException { pgResultSet.moveToCurrentRow(); }
    @Override
    public void moveToInsertRow() throws SQLException { pgResultSet.moveToInsertRow(); }
    /**
     * Advances pgjdbc's cursor. When a fetch size is set, pgjdbc may replace its held rows while
     * moving, so getTupleCount can differ before and after a call.
     */
    @Override
    public boolean next() throws SQLException { return pgResultSet.next(); }
    @Override
    public boolean previous() throws SQLException { return pgResultSet.previous(); }
    @Override
    public void refreshRow() throws SQLException { pgResultSet.refreshRow(); }
    @Override
    public boolean relative(int rows) throws SQLException { return pgResultSet.relative(rows); }
    @Override
    public boolean rowDeleted() throws SQLException { return pgResultSet.rowDeleted(); }
    @Override
    public boolean rowInserted() throws SQLException { return pgResultSet.rowInserted(); }
    @Override
    public boolean rowUpdated() throws SQLException { return pgResultSet.rowUpdated(); }
    @Override
    public void setFetchDirection(int direction) throws SQLException { pgResultSet.setFetchDirection(direction); }
    /**
     * A new fetch size applies to the batches pgjdbc fetches from then on, and from then on
     * getTupleCount reports rows held under that size.
     */
    @Override
    public void setFetchSize(int rows) throws SQLException { pgResultSet.setFetchSize(rows); }
    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        pgResultSet.updateArray(columnLabel, x);
    }
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException { pgResultSet.updateArray(columnIndex, x); }
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        pgResultSet.updateAsciiStream(columnLabel, x, length);
    }
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        pgResultSet.updateAsciiStream(columnLabel, x, length);
    }
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        pgResultSet.updateAsciiStream(columnLabel, x);
    }
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        pgResultSet.updateAsciiStream(columnIndex, x, length);
    }
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        pgResultSet.updateAsciiStream(columnIndex, x, length);
    }
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        pgResultSet.updateAsciiStream(columnIndex, x);
    }
    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        pgResultSet.updateBigDecimal(columnLabel, x);
    }
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        pgResultSet.updateBigDecimal(columnIndex, x);
    }
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        pgResultSet.updateBinaryStream(columnLabel, x, length);
    }
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        pgResultSet.updateBinaryStream(columnLabel, x, length);
    }
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        pgResultSet.updateBinaryStream(columnLabel, x);
    }
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        pgResultSet.updateBinaryStream(columnIndex, x, length);
    }
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        pgResultSet.updateBinaryStream(columnIndex, x, length);
    }
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        pgResultSet.updateBinaryStream(columnIndex, x);
    }
    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        pgResultSet.updateBlob(columnLabel, x, length);
    }
    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        pgResultSet.updateBlob(columnLabel, x);
    }
    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException { pgResultSet.updateBlob(columnLabel, x); }
    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        pgResultSet.updateBlob(columnIndex, x, length);
    }
    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        pgResultSet.updateBlob(columnIndex, x);
    }
    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException { pgResultSet.updateBlob(columnIndex, x); }
    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        pgResultSet.updateBoolean(columnLabel, x);
    }
    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        pgResultSet.updateBoolean(columnIndex, x);
    }
    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException { pgResultSet.updateByte(columnLabel, x); }
    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException { pgResultSet.updateByte(columnIndex, x); }
    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        pgResultSet.updateBytes(columnLabel, x);
    }
    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { pgResultSet.updateBytes(columnIndex, x); }
    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        pgResultSet.updateCharacterStream(columnLabel, x, length);
    }
    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        pgResultSet.updateCharacterStream(columnLabel, x, length);
    }
    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        pgResultSet.updateCharacterStream(columnLabel, x);
    }
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        pgResultSet.updateCharacterStream(columnIndex, x, length);
    }
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        pgResultSet.updateCharacterStream(columnIndex, x, length);
    }
    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        pgResultSet.updateCharacterStream(columnIndex, x);
    }
    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        pgResultSet.updateClob(columnLabel, x, length);
    }
    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException { pgResultSet.updateClob(columnLabel, x); }
    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException { pgResultSet.updateClob(columnLabel, x); }
    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        pgResultSet.updateClob(columnIndex, x, length);
    }
    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException { pgResultSet.updateClob(columnIndex, x); }
    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException { pgResultSet.updateClob(columnIndex, x); }
    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException { pgResultSet.updateDate(columnLabel, x); }
    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException { pgResultSet.updateDate(columnIndex, x); }
    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        pgResultSet.updateDouble(columnLabel, x);
    }
    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        pgResultSet.updateDouble(columnIndex, x);
    }
    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        pgResultSet.updateFloat(columnLabel, x);
    }
    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException { pgResultSet.updateFloat(columnIndex, x); }
    @Override
    public void updateInt(String columnLabel, int x) throws SQLException { pgResultSet.updateInt(columnLabel, x); }
    @Override
    public void updateInt(int columnIndex, int x) throws SQLException { pgResultSet.updateInt(columnIndex, x); }
    @Override
    public void updateLong(String columnLabel, long x) throws SQLException { pgResultSet.updateLong(columnLabel, x); }
    @Override
    public void updateLong(int columnIndex, long x) throws SQLException { pgResultSet.updateLong(columnIndex, x); }
    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        pgResultSet.updateNCharacterStream(columnLabel, x, length);
    }
    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        pgResultSet.updateNCharacterStream(columnLabel, x);
    }
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        pgResultSet.updateNCharacterStream(columnIndex, x, length);
    }
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        pgResultSet.updateNCharacterStream(columnIndex, x);
    }
    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        pgResultSet.updateNClob(columnLabel, x, length);
    }
    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        pgResultSet.updateNClob(columnLabel, x);
    }
    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        pgResultSet.updateNClob(columnLabel, x);
    }
    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        pgResultSet.updateNClob(columnIndex, x, length);
    }
    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException { pgResultSet.updateNClob(columnIndex, x); }
    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException { pgResultSet.updateNClob(columnIndex, x); }
    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        pgResultSet.updateNString(columnLabel, x);
    }
    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        pgResultSet.updateNString(columnIndex, x);
    }
    @Override
    public void updateNull(String columnLabel) throws SQLException { pgResultSet.updateNull(columnLabel); }
    @Override
    public void updateNull(int columnIndex) throws SQLException { pgResultSet.updateNull(columnIndex); }
    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        pgResultSet.updateObject(columnLabel, x, scaleOrLength);
    }
    @Override
    public void updateObject(String columnLabel, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        pgResultSet.updateObject(columnLabel, x, targetSqlType, scaleOrLength);
    }
    @Override
    public void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException {
        pgResultSet.updateObject(columnLabel, x, targetSqlType);
    }
    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        pgResultSet.updateObject(columnLabel, x);
    }
    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        pgResultSet.updateObject(columnIndex, x, scaleOrLength);
    }
    @Override
    public void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        pgResultSet.updateObject(columnIndex, x, targetSqlType, scaleOrLength);
    }
    @Override
    public void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
        pgResultSet.updateObject(columnIndex, x, targetSqlType);
    }
    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        pgResultSet.updateObject(columnIndex, x);
    }
    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException { pgResultSet.updateRef(columnLabel, x); }
    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException { pgResultSet.updateRef(columnIndex, x); }
    /**
     * Writes the staged column updates of the current row through pgjdbc. cancelRowUpdates
     * discards them instead, and both calls act on the same pgjdbc state.
     */
    @Override
    public void updateRow() throws SQLException { pgResultSet.updateRow(); }
    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        pgResultSet.updateRowId(columnLabel, x);
    }
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException { pgResultSet.updateRowId(columnIndex, x); }
    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        pgResultSet.updateSQLXML(columnLabel, x);
    }
    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        pgResultSet.updateSQLXML(columnIndex, x);
    }
    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        pgResultSet.updateShort(columnLabel, x);
    }
    @Override
    public void updateShort(int columnIndex, short x) throws SQLException { pgResultSet.updateShort(columnIndex, x); }
    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        pgResultSet.updateString(columnLabel, x);
    }
    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        pgResultSet.updateString(columnIndex, x);
    }
    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException { pgResultSet.updateTime(columnLabel, x); }
    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException { pgResultSet.updateTime(columnIndex, x); }
    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        pgResultSet.updateTimestamp(columnLabel, x);
    }
    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        pgResultSet.updateTimestamp(columnIndex, x);
    }
    /**
     * Reports whether pgjdbc's most recent column read was SQL NULL. Because toStruct never turns
     * a null into a value, this stays correct after getObject.
     */
    @Override
    public boolean wasNull() throws SQLException { return pgResultSet.wasNull(); }
}

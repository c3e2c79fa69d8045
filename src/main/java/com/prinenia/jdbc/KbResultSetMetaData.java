/*
 * Describes the columns of a result, or of a composite type's attributes, by wrapping a pgjdbc
 * ResultSetMetaData. Most calls pass straight through. Precision, scale and display size are
 * recomputed from each column's type OID and type modifier by the connection's TypeInfoCache.
 * Those two values live in pgjdbc's internal Field, which is reached by reflection on the
 * protected getField of PgResultSetMetaData; that method is looked up and made accessible once for
 * all instances. The second constructor builds the pgjdbc metadata itself, copying the driver's
 * own Field array into pgjdbc Fields.
 */
package com.prinenia.jdbc;

import com.prinenia.core.BaseConnection;
import com.prinenia.core.Field;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import org.postgresql.jdbc.PgResultSetMetaData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Column descriptions, from pgjdbc: of a result, or of a composite type's attributes. Precision,
 * scale and display size come from the connection's type info, so a compatibility mode's size
 * rules apply.
 */
public class KbResultSetMetaData implements ResultSetMetaData {

    // pgjdbc keeps a column's oid and type modifier in its Field, which only this protected
    // method hands out (it also checks the column index).
    private static final Method GET_FIELD;

    static {
        // A missing getField fails the class's static initialization, so no instance can be made
        // at all, rather than each call failing later.
        try {
            GET_FIELD = PgResultSetMetaData.class.getDeclaredMethod("getField", int.class);
            GET_FIELD.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * getField is invoked on this object, so precision, scale and display size need it to be a
     * PgResultSetMetaData; the other calls need only the interface.
     */
    private final ResultSetMetaData pgMetaData;

    /**
     * Read from the connection once, at construction; that connection's compatibility mode then
     * decides the sizes this class reports.
     */
    private final TypeInfoCache typeInfo;

    public KbResultSetMetaData(KbConnection connection, ResultSetMetaData pgMetaData) {
        this.pgMetaData = pgMetaData;
        this.typeInfo = connection.getTypeInfo();
    }

    /**
     * Describes columns given by name, type OID, length and type modifier (a composite type's
     * attributes), as pgjdbc describes the columns of a result.
     */
    public KbResultSetMetaData(BaseConnection connection, Field[] fields) {
        // Both casts require the connection to be a KbConnection, else ClassCastException; the
        // pgjdbc metadata is built on its underlying pgjdbc connection.
        this((KbConnection) connection, new PgResultSetMetaData(((KbConnection) connection).getPgConnection(),
                pgFields(fields)));
    }

    /**
     * Copies label, OID, length and modifier in order, so JDBC column n is fields[n - 1]; an empty
     * array gives a result with zero columns.
     */
    private static org.postgresql.core.Field[] pgFields(Field[] fields) {
        org.postgresql.core.Field[] pgFields = new org.postgresql.core.Field[fields.length];
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            pgFields[i] = new org.postgresql.core.Field(field.getColumnLabel(), field.getOID(), field.getLength(),
                    field.getMod());
        }
        return pgFields;
    }

    private org.postgresql.core.Field field(int column) throws SQLException {
        try {
            // column is 1-based, as in JDBC, and goes to getField unchanged.
            return (org.postgresql.core.Field) GET_FIELD.invoke(pgMetaData, column);
        } catch (InvocationTargetException e) {
            // the column index is out of range
            throw (SQLException) e.getCause();
        } catch (IllegalAccessException e) {
            // Reported as an unexpected error, state 99999, with the reflection failure as its
            // cause.
            throw new KSQLException("Cannot read the column's type", KSQLState.UNEXPECTED_ERROR, e);
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // This wrapper is checked first, so unwrap(ResultSetMetaData.class) returns it rather than
        // pgjdbc's object; any other interface is asked of the wrapped metadata.
        return iface.isInstance(this) ? iface.cast(this) : pgMetaData.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || pgMetaData.isWrapperFor(iface);
    }

    @Override
    public String getCatalogName(int column) throws SQLException { return pgMetaData.getCatalogName(column); }
    @Override
    public String getColumnClassName(int column) throws SQLException { return pgMetaData.getColumnClassName(column); }
    @Override
    public int getColumnCount() throws SQLException { return pgMetaData.getColumnCount(); }
    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        // Fetching the Field first range-checks the column, so a bad index fails before the type
        // info is asked; precision and scale follow the same two steps.
        org.postgresql.core.Field field = field(column);
        return typeInfo.getDisplaySize(field.getOID(), field.getMod());
    }
    @Override
    public String getColumnLabel(int column) throws SQLException { return pgMetaData.getColumnLabel(column); }
    @Override
    public String getColumnName(int column) throws SQLException { return pgMetaData.getColumnName(column); }
    @Override
    public int getColumnType(int column) throws SQLException { return pgMetaData.getColumnType(column); }
    @Override
    public String getColumnTypeName(int column) throws SQLException { return pgMetaData.getColumnTypeName(column); }
    @Override
    public int getPrecision(int column) throws SQLException {
        org.postgresql.core.Field field = field(column);
        return typeInfo.getPrecision(field.getOID(), field.getMod());
    }
    @Override
    public int getScale(int column) throws SQLException {
        org.postgresql.core.Field field = field(column);
        return typeInfo.getScale(field.getOID(), field.getMod());
    }
    @Override
    public String getSchemaName(int column) throws SQLException { return pgMetaData.getSchemaName(column); }
    @Override
    public String getTableName(int column) throws SQLException { return pgMetaData.getTableName(column); }
    @Override
    public boolean isAutoIncrement(int column) throws SQLException { return pgMetaData.isAutoIncrement(column); }
    @Override
    public boolean isCaseSensitive(int column) throws SQLException { return pgMetaData.isCaseSensitive(column); }
    @Override
    public boolean isCurrency(int column) throws SQLException { return pgMetaData.isCurrency(column); }
    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return pgMetaData.isDefinitelyWritable(column);
    }
    @Override
    public int isNullable(int column) throws SQLException { return pgMetaData.isNullable(column); }
    @Override
    public boolean isReadOnly(int column) throws SQLException { return pgMetaData.isReadOnly(column); }
    @Override
    public boolean isSearchable(int column) throws SQLException { return pgMetaData.isSearchable(column); }
    @Override
    public boolean isSigned(int column) throws SQLException { return pgMetaData.isSigned(column); }
    @Override
    public boolean isWritable(int column) throws SQLException { return pgMetaData.isWritable(column); }
}

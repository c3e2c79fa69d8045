package com.prinenia.jdbc;

import com.prinenia.core.TypeInfo;
import org.postgresql.core.Oid;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * A connection's type info. Names, oids, JDBC types, delimiters and sizes come from the server's
 * catalog through pgjdbc's type info of the underlying connection; in SQL Server compatibility
 * mode the names, oids, JDBC types and sizes of the types in SQLServerTypeInfoCache come from that
 * table instead.
 */
public class TypeInfoCache implements TypeInfo {
    private final org.postgresql.core.TypeInfo pgTypeInfo;
    /** The table of the connection's compatibility mode; null in PostgreSQL's. */
    private final AbstractTypeInfoCache compatible;
    /**
     * getTypesOfStruct hands this map out as is, so whatever one caller puts in is seen by every
     * other caller on this connection.
     */
    private final HashMap<Integer, Integer[]> typesOfStruct = new HashMap<>();

    /** What a type of unknown length reports as its size (pgjdbc's unknownLength property). */
    final int unknownLength;

    public TypeInfoCache(KbConnection conn) {
        this.pgTypeInfo = conn.getPgConnection().getTypeInfo();
        // pgjdbc reports its unknownLength setting as the display size of an unknown type
        this.unknownLength = pgTypeInfo.getDisplaySize(Oid.UNSPECIFIED, -1);
        // Created last because the SQLServerTypeInfoCache receives this object, whose pgTypeInfo
        // and unknownLength are already set by then.
        this.compatible = CompatibleDB.isSqlServer(conn.getCompatibleLevel())
                ? new SQLServerTypeInfoCache(this, conn) : null;
    }

    @Override
    public HashMap<Integer, Integer[]> getTypesOfStruct() {
        return typesOfStruct;
    }

    /** The row of the compatibility table for this oid, or null. */
    private Object[] rowOf(int oid) {
        // Each row is read as [0] name, [1] oid as Integer, [2] JDBC type. A linear scan means the
        // first matching row wins.
        if (compatible != null) {
            for (Object[] row : compatible.getTypes()) {
                if ((Integer) row[1] == oid) {
                    return row;
                }
            }
        }
        return null;
    }

    @Override
    public int getKBType(String typeName) throws SQLException {
        if (compatible != null) {
            // Aliases are resolved first, then matched by exact, case-sensitive name. Names not in
            // the table fall back to the server catalog.
            String name = compatible.getTypeAliases().getOrDefault(typeName, typeName);
            for (Object[] row : compatible.getTypes()) {
                if (row[0].equals(name)) {
                    return (Integer) row[1];
                }
            }
        }
        return pgTypeInfo.getPGType(typeName);
    }

    @Override
    public String getKBType(int oid) throws SQLException {
        Object[] row = rowOf(oid);
        return row != null ? (String) row[0] : pgTypeInfo.getPGType(oid);
    }

    /**
     * The server's boolean is a JDBC BOOLEAN here (pgjdbc calls it BIT, which this driver keeps for
     * the bit types); in SQL Server mode the table's answer stands.
     */
    @Override
    public int getSQLType(int oid) throws SQLException {
        Object[] row = rowOf(oid);
        if (row != null) {
            return (Integer) row[2];
        }
        return oid == Oid.BOOL ? Types.BOOLEAN : pgTypeInfo.getSQLType(oid);
    }

    @Override
    public char getArrayDelimiter(int oid) throws SQLException {
        return pgTypeInfo.getArrayDelimiter(oid);
    }

    /**
     * The element type's oid for an array type's oid; any other oid unchanged.
     */
    public int convertArrayToBaseOid(int oid) {
        try {
            int element = pgTypeInfo.getPGArrayElement(oid);
            // UNSPECIFIED (0) means the oid is not an array's; for example, int4[]'s oid gives
            // int4's oid.
            return element == Oid.UNSPECIFIED ? oid : element;
        } catch (SQLException e) {
            // the catalog could not be read: the oid is taken as no array's
            return oid;
        }
    }

    public int getPrecision(int oid, int typmod) {
        // In SQL Server mode every oid goes to the compatibility class, whether or not it is in
        // the table. pgjdbc is asked only in PostgreSQL mode.
        return compatible != null ? compatible.getPrecision(oid, typmod, compatible.connection)
                : pgTypeInfo.getPrecision(oid, typmod);
    }

    public int getScale(int oid, int typmod) {
        return compatible != null ? compatible.getScale(oid, typmod, compatible.connection)
                : pgTypeInfo.getScale(oid, typmod);
    }

    public int getDisplaySize(int oid, int typmod) {
        return compatible != null ? compatible.getDisplaySize(oid, typmod, compatible.connection)
                : pgTypeInfo.getDisplaySize(oid, typmod);
    }
}

package com.prinenia.jdbc;

import com.prinenia.core.BaseConnection;

import java.util.HashMap;

/**
 * The type table of one compatibility mode: its types and aliases and the sizes they report.
 * TypeInfoCache answers from it when the connection runs in that mode.
 */
public abstract class AbstractTypeInfoCache {
    /**
     * The TypeInfoCache this table belongs to and the connection it serves, stored as passed, with
     * no null check.
     */
    protected final TypeInfoCache typeInfoCache;
    protected final BaseConnection connection;

    public AbstractTypeInfoCache(TypeInfoCache typeInfoCache, BaseConnection connection) {
        this.typeInfoCache = typeInfoCache;
        this.connection = connection;
    }

    /** Rows of name, oid, JDBC type, Java class name and array oid. */
    public abstract Object[][] getTypes();

    /** Alternative type names mapped to the names in getTypes(). */
    public abstract HashMap<String, String> getTypeAliases();

    /**
     * The size methods answer for one oid and type modifier together, so the same type can report
     * different sizes for different columns.
     */
    public abstract int getPrecision(int oid, int typeMod, BaseConnection connection);

    public abstract int getDisplaySize(int oid, int typeMod, BaseConnection connection);

    public abstract int getScale(int oid, int typeMod, BaseConnection connection);

    public abstract int getColumnSize(int oid, int typeMod, BaseConnection connection);
}

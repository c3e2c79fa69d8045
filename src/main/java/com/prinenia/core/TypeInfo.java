package com.prinenia.core;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * A connection's knowledge of the server's types: names and oids, JDBC types, array delimiters
 * and the attribute types of composites.
 */
public interface TypeInfo {

    /**
     * The connection's cache of attribute type oids (in attribute order) per composite type oid.
     */
    HashMap<Integer, Integer[]> getTypesOfStruct();

    /** The oid of the named type. */
    int getKBType(String typeName) throws SQLException;

    /** The name of the type with this oid. */
    String getKBType(int oid) throws SQLException;

    /** The java.sql.Types constant of the type with this oid. */
    int getSQLType(int oid) throws SQLException;

    /** The delimiter between the elements of the array type with this oid. */
    char getArrayDelimiter(int oid) throws SQLException;
}

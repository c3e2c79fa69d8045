package com.prinenia.core;

/**
 * A column (or composite attribute) as the server describes it: label, type oid, type length and
 * type modifier.
 */
public class Field {
    private final String columnLabel;
    private final int oid;
    private final int length;
    private final int mod;

    /**
     * All four values are stored unchecked and never change, since the class has no setters.
     */
    public Field(String columnLabel, int oid, int length, int mod) {
        this.columnLabel = columnLabel;
        this.oid = oid;
        this.length = length;
        this.mod = mod;
    }

    public String getColumnLabel() {
        return columnLabel;
    }

    public int getOID() {
        return oid;
    }

    public int getLength() {
        return length;
    }

    public int getMod() {
        return mod;
    }
}

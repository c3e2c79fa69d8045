/*
 * Key for cached queries made of the SQL text plus the parameterized and escape-processing flags,
 * so the same text under different settings gets separate entries.
 */
package com.prinenia.core;

import java.util.Objects;

/**
 * Cache key of a query whose escape processing or parameterization differs from the plain case.
 */
class BaseQueryKey {
    public final String sqlString;
    public final boolean isParameterized;
    public final boolean escapeProcessing;

    BaseQueryKey(String sqlString, boolean isParameterized, boolean escapeProcessing) {
        this.sqlString = sqlString;
        this.isParameterized = isParameterized;
        this.escapeProcessing = escapeProcessing;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseQueryKey that = (BaseQueryKey) o;
        // Objects.equals lets two null SQL strings count as equal.
        return isParameterized == that.isParameterized && escapeProcessing == that.escapeProcessing
                && Objects.equals(sqlString, that.sqlString);
    }

    @Override
    public int hashCode() {
        // Hashing the class, together with the getClass test in equals, keeps a CallableQueryKey
        // apart from a base key with identical fields.
        return Objects.hash(getClass(), sqlString, isParameterized, escapeProcessing);
    }

    @Override
    public String toString() {
        return sqlString;
    }
}

package com.prinenia.core;

import java.util.Objects;

/**
 * Cache key of a query whose escape processing or parameterization differs from the plain case.
 */
class BaseQueryKey {
    public final String sqlString;
    public final boolean isParameterizedT;
    public final boolean escapeProcessingT;

    BaseQueryKey(String sqlString, boolean isParameterizedT, boolean escapeProcessingT) {
        this.sqlString = sqlString;
        this.isParameterizedT = isParameterizedT;
        this.escapeProcessingT = escapeProcessingT;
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
        return isParameterizedT == that.isParameterizedT && escapeProcessingT == that.escapeProcessingT
                && Objects.equals(sqlString, that.sqlString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), sqlString, isParameterizedT, escapeProcessingT);
    }

    @Override
    public String toString() {
        return sqlString;
    }
}

/*
 * Extends the base cache key with the requested column names, so the same SQL asking for different
 * returning columns gets its own cache entry.
 */
package com.prinenia.core;

import java.util.Arrays;

/**
 * Cache key of a query that asks for generated columns.
 */
class QueryWithReturningColumnsKey extends BaseQueryKey {
    public final String[] _columnNames;

    QueryWithReturningColumnsKey(String sql, boolean isParameterized, boolean escapeProcessing,
            String[] columnNames) {
        super(sql, isParameterized, escapeProcessing);
        this._columnNames = columnNames;
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares the names in order, so the same columns listed in another order
        // make a different key.
        return super.equals(o) && Arrays.equals(_columnNames, ((QueryWithReturningColumnsKey) o)._columnNames);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(_columnNames);
    }
}

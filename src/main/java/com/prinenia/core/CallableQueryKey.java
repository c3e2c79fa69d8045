package com.prinenia.core;

/**
 * Cache key of a {call ...} or {? = call ...} escape.
 */
class CallableQueryKey extends BaseQueryKey {

    /**
     * Adds no fields; the distinct class alone keeps callable keys apart in equals and hashCode.
     */
    CallableQueryKey(String sql, boolean isParameterized, boolean escapeProcessing) {
        super(sql, isParameterized, escapeProcessing);
    }
}

package com.prinenia.core;

import org.postgresql.util.CanEstimateSize;

/**
 * A parsed query as the query cache keeps it, with what a {call ...} escape told about its function.
 */
public class CachedQuery implements CanEstimateSize {
    public final Object key;
    public final Query query;
    public final boolean isFunction;
    public final boolean outParmBeforeFunc;
    public final String schemaName;
    public final String funName;
    public final String origFunName;

    public CachedQuery(Object key, Query query, boolean isFunction, boolean outParmBeforeFunc, String schemaName,
            String funName, String origFunName) {
        this.key = key;
        this.query = query;
        this.isFunction = isFunction;
        this.outParmBeforeFunc = outParmBeforeFunc;
        this.schemaName = schemaName;
        this.funName = funName;
        this.origFunName = origFunName;
    }

    /**
     * Rough size in bytes: the native SQL at two bytes a char, counted twice (key and query), plus 100.
     */
    @Override
    public long getSize() {
        // For 50 chars of native SQL: 100 + 2*2*50 = 300. Uses long arithmetic, so a large length
        // cannot overflow int.
        return 100L + 2L * 2 * query.getNativeSql().length();
    }
}

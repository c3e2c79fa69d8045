package com.prinenia.core;

import java.util.List;

/**
 * The statements of one SQL string, wrapped by pgjdbc's query executor so they can be run.
 */
public class Query {
    private final org.postgresql.core.Query pgQuery;
    /**
     * These are the statements the pgjdbc query was made from, in the same order, so their SQL and
     * positions stay reachable.
     */
    private final List<NativeQuery> nativeQueries;

    Query(org.postgresql.core.Query pgQuery, List<NativeQuery> nativeQueries) {
        this.pgQuery = pgQuery;
        this.nativeQueries = nativeQueries;
    }

    List<NativeQuery> getNativeQueries() {
        return nativeQueries;
    }

    public String getNativeSql() {
        return pgQuery.getNativeSql();
    }
}

package com.prinenia.core;

import org.postgresql.core.SqlCommand;

/**
 * One statement as the parser leaves it: SQL with $n placeholders and where each sits. The query
 * cache may still rewrite the SQL and move the positions (SELECT ... FOR UPDATE).
 */
public class NativeQuery {
    public String nativeSql;
    /**
     * These are offsets into nativeSql and must be moved whenever nativeSql is rewritten.
     */
    public int[] _bindPositions;
    private final SqlCommand command;
    private final boolean multiStatement;
    /** Set when ctid and xmin were added to a SELECT ... FOR UPDATE. */
    public boolean forupdate;

    NativeQuery(org.postgresql.core.NativeQuery query) {
        this.nativeSql = query.nativeSql;
        // The positions are cloned, so moving them here leaves pgjdbc's query untouched.
        this._bindPositions = query.bindPositions.clone();
        this.command = query.command;
        this.multiStatement = query.multiStatement;
    }

    /**
     * Builds a new pgjdbc query from the current SQL and positions, so any rewrite made here is
     * what runs.
     */
    org.postgresql.core.NativeQuery toPgNativeQuery() {
        return new org.postgresql.core.NativeQuery(nativeSql, _bindPositions, multiStatement, command);
    }
}

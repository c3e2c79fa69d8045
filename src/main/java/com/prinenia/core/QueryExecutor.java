package com.prinenia.core;

import com.prinenia.jdbc.KbConnection;
import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.util.HostSpec;
import com.prinenia.util.LruCache;
import org.postgresql.PGProperty;
import org.postgresql.jdbc.EscapeSyntaxCallMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The query side of one connection: parses SQL into cached queries, with the settings of the
 * connection and of the server it reached. pgjdbc's own query executor runs the protocol.
 */
public class QueryExecutor {
    private final KbConnection conn;
    private final org.postgresql.core.QueryExecutor pgExecutor;
    private final LruCache<Object, CachedQuery> queryCache;

    public QueryExecutor(KbConnection conn) {
        this.conn = conn;
        this.pgExecutor = conn.getPgConnection().getQueryExecutor();
        // Both limits come from the connection properties, with negatives taken as 0. The size is
        // in MiB, so 2 gives 2 * 1024 * 1024 = 2097152 bytes. The long factors keep that product
        // from overflowing int.
        this.queryCache = new LruCache<>(
                Math.max(0, PGProperty.PREPARED_STATEMENT_CACHE_QUERIES.getIntNoCheck(conn.getProperties())),
                Math.max(0, PGProperty.PREPARED_STATEMENT_CACHE_SIZE_MIB.getIntNoCheck(conn.getProperties())
                        * 1024L * 1024L),
                false, new CachedQueryCreateAction(this), null);
    }

    /**
     * Takes the query from the cache, parsing it on a miss, and keeps it there for the next call.
     * The key is a CallableQueryKey for a {call ...} escape, else one with the returning columns
     * when some are asked for, else the plain SQL when escape processing is on and the query is
     * parameterized, else a BaseQueryKey.
     */
    public CachedQuery createQuery(String sql, boolean escapeProcessing, boolean isParameterized,
            String... columnNames) throws SQLException {
        Object key;
        // The escape test runs first, so a {call ...} that asks for returning columns still gets a
        // CallableQueryKey.
        if (Parser.CALL_ESCAPE.matcher(sql).find()) {
            key = new CallableQueryKey(sql, isParameterized, escapeProcessing);
        } else if (columnNames != null && columnNames.length != 0) {
            key = new QueryWithReturningColumnsKey(sql, isParameterized, escapeProcessing, columnNames);
        } else if (escapeProcessing && isParameterized) {
            // The SQL string alone is the key here; both flags are implied by this branch.
            key = sql;
        } else {
            key = new BaseQueryKey(sql, isParameterized, escapeProcessing);
        }
        // The same key goes back in after the borrow, so a later call with equal SQL and flags
        // finds the parsed query.
        CachedQuery query = queryCache.borrow(key);
        queryCache.put(key, query);
        return query;
    }

    /**
     * The host this connection reached.
     */
    public HostSpec getHostSpec() {
        org.postgresql.util.HostSpec hostSpec = pgExecutor.getHostSpec();
        // Only the host and port are carried over into the driver's own HostSpec.
        return new HostSpec(hostSpec.getHost(), hostSpec.getPort());
    }

    public boolean getStandardConformingStrings() {
        return conn.getStandardConformingStrings();
    }

    public String getCompatibleLevel() {
        return conn.getCompatibleLevel();
    }

    public boolean getUnpairedComment() {
        return conn.getUnpairedComment();
    }

    public int getServerVersionNum() {
        return pgExecutor.getServerVersionNum();
    }

    public int getProtocolVersion() {
        return pgExecutor.getProtocolVersion();
    }

    public EscapeSyntaxCallMode getEscapeSyntaxCallMode() {
        return pgExecutor.getEscapeSyntaxCallMode();
    }

    /**
     * How the server stores an unquoted identifier: "upper" or "lower".
     */
    public String getStoreCase() throws SQLException {
        // The metadata is asked on every call; any answer but upper is reported as "lower".
        return conn.getPgConnection().getMetaData().storesUpperCaseIdentifiers() ? "upper" : "lower";
    }

    public PreferQueryMode getPreferQueryMode() {
        return conn.getPreferQueryMode();
    }

    public boolean isReWriteBatchedInsertsEnabled() {
        return pgExecutor.isReWriteBatchedInsertsEnabled();
    }

    /**
     * Hands the statements to pgjdbc's executor, which makes one runnable query of them.
     */
    public Query wrap(List<NativeQuery> queries) {
        List<org.postgresql.core.NativeQuery> pgQueries = new ArrayList<>();
        for (NativeQuery query : queries) {
            pgQueries.add(query.toPgNativeQuery());
        }
        // pgjdbc's wrapped query and the driver's statements are kept together, built from the
        // same list in the same order.
        return new Query(pgExecutor.wrap(pgQueries), queries);
    }
}

/*
 * Checks how a connection builds and caches prepared query forms, and how the for-update rewrite
 * decides which statements gain row-identity columns. The first test goes through a live
 * connection's createQuery and checks cache keys, rewritten native SQL and callable-statement
 * fields. The second calls the parser and the create action directly on SQL text, with no server
 * involved.
 */
package com.prinenia.core;

import com.prinenia.TestCluster;
import org.junit.Test;

import java.sql.DriverManager;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class QueryCacheTest {

    @Test
    public void createQueryRewritesForUpdateAndParsesCallsAndEscapes() throws Exception {
        try (BaseConnection conn = DriverManager.getConnection(TestCluster.url(TestCluster.PORT1))
                .unwrap(BaseConnection.class)) {
            // A single-table FOR UPDATE select gains ctid,xmin ahead of its select list, ? becomes
            // $1, and a trailing semicolon is added.
            CachedQuery cq = conn.createQuery("select a from t where id = ? for update", true, true);
            assertTrue(cq.key instanceof String);
            assertEquals("select ctid,xmin,a from t where id = $1 for update;", cq.query.getNativeSql());
            NativeQuery nq = cq.query.getNativeQueries().get(0);
            // 37 is the zero-based offset of $1 in the rewritten text: 'select ' (7) plus
            // 'ctid,xmin,a ' (12) plus 'from t where id = ' (18).
            assertArrayEquals(new int[] {37}, nq._bindPositions);
            assertTrue(nq.forupdate);
            // The same text and flags return the identical cached object rather than a fresh
            // parse.
            assertSame(cq, conn.createQuery("select a from t where id = ? for update", true, true));

            // A leading '? =' counts as a placeholder, so the call gets $1 and $2. The quoted name
            // keeps its case in funName, while origFunName keeps the quotes.
            cq = conn.createQuery("{? = call s.\"Fn\"(?)}", true, true);
            assertTrue(cq.key instanceof CallableQueryKey);
            assertEquals("select * from s.\"Fn\"($1,$2) as result", cq.query.getNativeSql());
            assertTrue(cq.isFunction);
            assertTrue(cq.outParmBeforeFunc);
            assertEquals("s", cq.schemaName);
            assertEquals("Fn", cq.funName);
            assertEquals("\"Fn\"", cq.origFunName);
            // Without '? =', outParmBeforeFunc is false, and an unquoted name is folded to lower
            // case.
            cq = conn.createQuery("{call F(?)}", true, true);
            assertTrue(cq.isFunction);
            assertFalse(cq.outParmBeforeFunc);
            assertEquals("f", cq.funName);

            // With the third argument false, the key is a BaseQueryKey compared by value, and the
            // {fn now()} escape is expanded to now().
            cq = conn.createQuery("select {fn now()}", true, false);
            assertEquals(new BaseQueryKey("select {fn now()}", false, true), cq.key);
            assertEquals("select now()", cq.query.getNativeSql());
            // Naming returning columns changes the key type and appends a RETURNING clause with
            // each column quoted.
            cq = conn.createQuery("insert into t values (?)", false, true, "id");
            assertTrue(cq.key instanceof QueryWithReturningColumnsKey);
            assertEquals("insert into t values ($1)\nRETURNING \"id\"", cq.query.getNativeSql());
        }
    }

    @Test
    public void forUpdateRewriteSkipsJoinsSubqueriesIntoListsAndPlSql() throws Exception {
        // A null argument is enough here because only the text-rewrite helpers are exercised.
        CachedQueryCreateAction action = new CachedQueryCreateAction(null);
        // Each of these has a join, a subquery, INTO, or more than one table. addPrimaryKeys
        // leaves the text as parsed and clears forupdate.
        String[] kept = {
            "select a from t join u on t.id = u.id for update",
            "select a from (select a from t) s for update",
            "select a into x from t for update",
            "select a from t x, u for update",
            "select a from t, u for update",
        };
        for (String sql : kept) {
            List<NativeQuery> queries = Parser.parseJdbcSql(sql, true, true, true, false, "pg", false);
            action.addPrimaryKeys(queries);
            assertEquals(sql + ";", queries.get(0).nativeSql);
            assertFalse(queries.get(0).forupdate);
        }
        // Only the first statement carries FOR UPDATE and is rewritten; the second keeps the
        // leading space left by the split.
        List<NativeQuery> queries = Parser.parseJdbcSql("select a from t where x = ? for update; select b from u",
                true, true, true, false, "pg", false);
        action.addPrimaryKeys(queries);
        assertEquals("select ctid,xmin,a from t where x = $1 for update;", queries.get(0).nativeSql);
        assertEquals(" select b from u", queries.get(1).nativeSql);

        // Matching ignores case and doubled spaces, and a single table with an alias still
        // qualifies.
        assertTrue(action.isAdd("SELECT a FROM t x FOR  UPDATE"));
        assertFalse(action.isAdd("select a from t"));
        assertFalse(action.isAdd("create table x as select a from t for update"));

        // Block text recognised as PL/SQL is left untouched even though it contains FOR UPDATE.
        queries = Parser.parseJdbcSql("begin select a from t for update; end", true, false, false, false, "pg", false);
        action.addPrimaryKeys(queries);
        assertEquals("begin select a from t for update; end", queries.get(0).nativeSql);
        assertTrue(action.isPl_sql("create or replace package body p as select 1 from t for update"));
        assertTrue(action.isPl_sql("create type body ty is x"));
        assertTrue(action.isPl_sql("CREATE PACKAGE p IS x"));
        assertFalse(action.isPl_sql("select a from t for update"));
    }
}

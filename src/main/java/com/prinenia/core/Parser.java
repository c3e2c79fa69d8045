package com.prinenia.core;

import org.postgresql.jdbc.EscapeSyntaxCallMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The driver's SQL parsing. pgjdbc's Parser does the work; it knows neither the compatible
 * level nor the unpaired-comment setting, so both are passed over.
 */
public class Parser {

    /** A {call ...} or {? = call ...} escape; group 1 is "?=", group 2 the (qualified) function name. */
    static final Pattern CALL_ESCAPE = Pattern.compile(
            "^\\s*\\{\\s*(\\?\\s*=)?\\s*call\\s+((?:\"[^\"]*\"|[^\\s.\"(){}]+)(?:\\s*\\.\\s*(?:\"[^\"]*\"|[^\\s.\"(){}]+))*)",
            Pattern.CASE_INSENSITIVE);
    /**
     * One part of a dotted name: either a quoted identifier, kept with its quotes, or a run
     * without space, dot or quote.
     */
    private static final Pattern NAME_PART = Pattern.compile("\"[^\"]*\"|[^\\s.\"]+");

    /**
     * Replaces JDBC escapes such as {fn now()} or {d '2020-01-01'}; {call ...} is left for modifyJdbcCall.
     */
    public static String replaceProcessing(String sql, boolean replaceProcessingEnabled,
            boolean standardConformingStrings, String compatibleLevel, boolean unpairedComment) throws SQLException {
        return org.postgresql.core.Parser.replaceProcessing(sql, replaceProcessingEnabled, standardConformingStrings);
    }

    /**
     * Turns a {call ...} escape into the SQL the server runs, and names the function it calls;
     * storeCase ("upper" or "lower") is how the server folds an unquoted name.
     */
    public static JdbcCallParseInfo modifyJdbcCall(String sql, boolean standardConformingStrings,
            int serverVersion, int protocolVersion, EscapeSyntaxCallMode escapeSyntaxCallMode, String storeCase,
            String compatibleLevel, boolean unpairedComment) throws SQLException {
        // pgjdbc makes the SQL to run; the function name and the ?= form are read from the escape
        // here.
        org.postgresql.core.JdbcCallParseInfo info = org.postgresql.core.Parser.modifyJdbcCall(sql,
                standardConformingStrings, serverVersion, protocolVersion, escapeSyntaxCallMode);
        Matcher call = CALL_ESCAPE.matcher(sql);
        // Not a call escape: pgjdbc's SQL is kept and no function is named.
        if (!call.find()) {
            return new JdbcCallParseInfo(info.getSql(), info.isFunction(), false, null, null, null);
        }
        List<String> parts = new ArrayList<>();
        // For {? = call "My".fn(?)}, group 2 is "My".fn, so parts become "My" (with quotes) and
        // fn.
        Matcher part = NAME_PART.matcher(call.group(2));
        while (part.find()) {
            parts.add(part.group());
        }
        // The last part is the function and the one before it, if any, is the schema; any earlier
        // part is not kept.
        String origFuncName = parts.get(parts.size() - 1);
        String schemaName = parts.size() > 1 ? storedName(parts.get(parts.size() - 2), storeCase) : null;
        // Group 1 is set only for {? = call ...}.
        return new JdbcCallParseInfo(info.getSql(), info.isFunction(), call.group(1) != null, schemaName,
                storedName(origFuncName, storeCase), origFuncName);
    }

    /**
     * A quoted name loses its quotes and keeps its case; others fold as the server stores them.
     * With "lower", Fn becomes fn and "Fn" becomes Fn. Locale.ROOT keeps the default locale's case
     * rules out of it.
     */
    private static String storedName(String name, String storeCase) {
        if (name.startsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return "upper".equals(storeCase) ? name.toUpperCase(Locale.ROOT) : name.toLowerCase(Locale.ROOT);
    }

    /**
     * Splits the SQL into statements and numbers its ? placeholders as $1, $2 ...; returning
     * columns are added quoted, as pgjdbc does by default.
     */
    public static List<NativeQuery> parseJdbcSql(String sql, boolean standardConformingStrings,
            boolean withParameters, boolean splitStatements, boolean isBatchedReWriteConfigured,
            String compatibleLevel, boolean unpairedComment, String... returningColumnNames) throws SQLException {
        List<NativeQuery> queries = new ArrayList<>();
        for (org.postgresql.core.NativeQuery query : org.postgresql.core.Parser.parseJdbcSql(sql,
                standardConformingStrings, withParameters, splitStatements, isBatchedReWriteConfigured, true,
                returningColumnNames)) {
            // Each statement gets its own copy of the bind positions, so the cache may move them.
            queries.add(new NativeQuery(query));
        }
        return queries;
    }
}

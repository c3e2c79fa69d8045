package com.prinenia.core;

/**
 * What Parser.modifyJdbcCall makes of a statement: the SQL to run and, for a {call ...} escape,
 * the function it calls.
 */
public class JdbcCallParseInfo {
    private final String sql;
    private final boolean isFunction;
    /**
     * Parser sets this only from a {? = call ...} escape; every other statement it builds has
     * false.
     */
    private final boolean outParmBeforeFunc;
    /**
     * Schema and both names are null when the statement is no {call ...} escape; the schema is
     * also null for an unqualified name.
     */
    private final String schemaName;
    private final String funName;
    private final String origFuncName;

    JdbcCallParseInfo(String sql, boolean isFunction, boolean outParmBeforeFunc, String schemaName,
            String funName, String origFuncName) {
        this.sql = sql;
        this.isFunction = isFunction;
        this.outParmBeforeFunc = outParmBeforeFunc;
        this.schemaName = schemaName;
        this.funName = funName;
        this.origFuncName = origFuncName;
    }

    public String getSql() {
        return sql;
    }

    public boolean isFunction() {
        return isFunction;
    }

    /** True for {? = call ...}: the first parameter is the function's result. */
    public boolean isOutParmBeforeFunc() {
        return outParmBeforeFunc;
    }

    public String getSchemaName() {
        return schemaName;
    }

    /** The function name as the server stores it (unquoted, case folded). */
    public String getFunName() {
        return funName;
    }

    /** The function name as written in the call. */
    public String getOrigFuncName() {
        return origFuncName;
    }
}

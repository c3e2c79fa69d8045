package com.prinenia.dispatcher.executor.command;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The prepareCall forms: (sql), (sql, type, concurrency) and (sql, type, concurrency, holdability).
 */
public class PrepareCallCommand implements StatementCreateCommand<CallableStatement> {

    // Number of arguments after the SQL: 0, 2 or 3.
    private final int argCount;
    private final String sql;
    private final int resultSetType;
    private final int resultSetConcurrency;
    private final int resultSetHoldability;

    public PrepareCallCommand(String sql) {
        this(0, sql, 0, 0, 0);
    }

    public PrepareCallCommand(String sql, int resultSetType, int resultSetConcurrency) {
        this(2, sql, resultSetType, resultSetConcurrency, 0);
    }

    public PrepareCallCommand(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        this(3, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    private PrepareCallCommand(int argCount, String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) {
        this.argCount = argCount;
        this.sql = sql;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
    }

    @Override
    public CallableStatement getStatement(Connection conn) throws SQLException {
        if (argCount == 0) {
            return conn.prepareCall(sql);
        }
        if (argCount == 2) {
            return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
        }
        return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}

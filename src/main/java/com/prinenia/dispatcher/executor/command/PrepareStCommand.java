/*
 * Stores the SQL and result set options of a prepareStatement call, so the same prepared statement
 * can be made again on each connection it is given. PrepareCallCommand reuses the same fields with
 * prepareCall.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The prepareStatement forms: (sql), (sql, type, concurrency) and
 * (sql, type, concurrency, holdability).
 */
public class PrepareStCommand implements StatementCreateCommand<PreparedStatement> {

    // Number of arguments after the SQL: 0, 2 or 3.
    protected final int argCount;
    protected final String sql;
    protected final int resultSetType;
    protected final int resultSetConcurrency;
    protected final int resultSetHoldability;

    public PrepareStCommand(String sql) {
        this(0, sql, 0, 0, 0);
    }

    public PrepareStCommand(String sql, int resultSetType, int resultSetConcurrency) {
        this(2, sql, resultSetType, resultSetConcurrency, 0);
    }

    public PrepareStCommand(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        this(3, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * Each public constructor fixes argCount; options the caller did not give are stored as 0 and
     * never passed on.
     */
    private PrepareStCommand(int argCount, String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) {
        this.argCount = argCount;
        this.sql = sql;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
    }

    @Override
    public PreparedStatement getStatement(Connection conn) throws SQLException {
        // Example: PrepareStCommand(sql, TYPE_FORWARD_ONLY, CONCUR_READ_ONLY) has argCount 2 and
        // calls the three-argument prepareStatement. Only argCount 3 uses resultSetHoldability.
        if (argCount == 0) {
            return conn.prepareStatement(sql);
        }
        if (argCount == 2) {
            return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
        }
        return conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}

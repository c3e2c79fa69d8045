/*
 * Rebuilds a prepareCall statement on any connection, reusing the argument storage and argCount
 * rule of PrepareStCommand but calling prepareCall instead of prepareStatement.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The prepareCall forms: (sql), (sql, type, concurrency) and (sql, type, concurrency, holdability).
 */
public class PrepareCallCommand extends PrepareStCommand {

    public PrepareCallCommand(String sql) {
        super(sql);
    }

    public PrepareCallCommand(String sql, int resultSetType, int resultSetConcurrency) {
        super(sql, resultSetType, resultSetConcurrency);
    }

    public PrepareCallCommand(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        super(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement getStatement(Connection conn) throws SQLException {
        // The overload is picked by argCount: 0 gives prepareCall(sql) and 2 adds type and
        // concurrency. Any other count, which the constructors only set to 3, adds holdability.
        if (argCount == 0) {
            return conn.prepareCall(sql);
        }
        if (argCount == 2) {
            return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
        }
        return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}

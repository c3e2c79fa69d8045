/*
 * Stores which createStatement overload the caller used and its result set options, so the same
 * kind of plain statement can be created again on each connection.
 */
package com.prinenia.dispatcher.executor.command;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The createStatement forms: (), (type, concurrency) and (type, concurrency, holdability).
 */
public class StatmentCommand implements StatementCreateCommand<Statement> {

    // Number of arguments the caller gave: 0, 2 or 3.
    private final int argCount;
    private final int resultSetType;
    private final int resultSetConcurrency;
    private final int resultSetHoldability;

    public StatmentCommand() {
        this(0, 0, 0, 0);
    }

    public StatmentCommand(int resultSetType, int resultSetConcurrency) {
        this(2, resultSetType, resultSetConcurrency, 0);
    }

    public StatmentCommand(int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        this(3, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * The public constructors set argCount to 0, 2 or 3; options not given stay 0 and are never
     * passed to the connection.
     */
    private StatmentCommand(int argCount, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        this.argCount = argCount;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
    }

    @Override
    public Statement getStatement(Connection conn) throws SQLException {
        // Example: StatmentCommand(TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY) has argCount 2 and
        // calls createStatement(type, concurrency). Only argCount 3 passes holdability, and any
        // count other than 0 or 2 ends in that call.
        if (argCount == 0) {
            return conn.createStatement();
        }
        if (argCount == 2) {
            return conn.createStatement(resultSetType, resultSetConcurrency);
        }
        return conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}

package com.prinenia.dispatcher.executor.command;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Keeps the arguments of one statement-creating call, so the same statement can be made again
 * on any connection (a rebuilt one, a backup, a standby).
 */
public interface StatementCreateCommand<T extends Statement> {

    /**
     * Makes a new statement on conn from the kept arguments. It is called once per connection, and
     * again when that statement has closed.
     */
    T getStatement(Connection conn) throws SQLException;
}

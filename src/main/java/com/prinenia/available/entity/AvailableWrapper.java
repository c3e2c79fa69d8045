package com.prinenia.available.entity;

import com.prinenia.available.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs each call an Available wrapper forwards; a failure is first handed to ExceptionHandler with
 * the owning connection, then rethrown.
 */
abstract class AvailableWrapper {

    /** One forwarded call. */
    interface Call<R> {
        R run() throws SQLException;
    }

    private final Connection connection;

    AvailableWrapper(Connection connection) {
        this.connection = connection;
    }

    <R> R call(Call<R> call) throws SQLException {
        try {
            return call.run();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }
}

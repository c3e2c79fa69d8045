package com.prinenia.util;

import java.sql.SQLException;

/**
 * An SQLException with one of the driver's states.
 */
public class KSQLException extends SQLException {

    public KSQLException(String msg, KSQLState state) {
        // A null state gives an exception with no SQLState.
        super(msg, state == null ? null : state.getState());
    }

    public KSQLException(String msg, KSQLState state, Throwable cause) {
        super(msg, state == null ? null : state.getState(), cause);
    }
}

/*
 * Names the SQLSTATE codes the driver attaches to its errors. KSQLException reads the
 * five-character code through getState, and 99999 marks an unexpected error.
 */
package com.prinenia.util;

/**
 * The SQL states the driver reports.
 */
public enum KSQLState {
    NO_DATA("02000"),
    CONNECTION_UNABLE_TO_CONNECT("08001"),
    CONNECTION_DOES_NOT_EXIST("08003"),
    CONNECTION_FAILURE("08006"),
    INVALID_PARAMETER_VALUE("22023"),
    IN_FAILED_SQL_TRANSACTION("25P02"),
    DATA_TYPE_MISMATCH("42821"),
    OBJECT_NOT_IN_STATE("55000"),
    UNEXPECTED_ERROR("99999");

    private final String state;

    KSQLState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}

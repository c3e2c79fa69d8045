package com.prinenia.jdbc;

/**
 * When the driver sets a savepoint before each statement in a transaction.
 */
public enum AutoSave {
    /**
     * Constant names must stay equal to pgjdbc's AutoSave, because KbConnection converts between
     * the two by name.
     */
    NEVER,
    ALWAYS,
    CONSERVATIVE
}

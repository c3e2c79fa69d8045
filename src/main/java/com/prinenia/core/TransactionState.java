package com.prinenia.core;

/**
 * The state of the connection's transaction.
 */
public enum TransactionState {
    IDLE,
    OPEN,
    FAILED
}

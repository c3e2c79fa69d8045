/*
 * Turns the TAF load-balance setting into RANDOM or POLL. The text is matched case-insensitively
 * against "random" or "poll". isRandom and isPoll each test for exactly one constant.
 */
package com.prinenia.available.util;

import com.prinenia.util.GT;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

public enum TafLoadBalanceStrategy {
    RANDOM("random"),
    POLL("poll");

    public static final TafLoadBalanceStrategy[] VALUES = values();
    public final String value;

    TafLoadBalanceStrategy(String value) {
        this.value = value;
    }

    public boolean isRandom() {
        return compareTo(RANDOM) == 0;
    }

    public boolean isPoll() {
        return compareTo(POLL) == 0;
    }

    /**
     * A null or unmatched strategy falls out of the loop and raises KSQLException with the
     * unable-to-connect state.
     */
    public static TafLoadBalanceStrategy of(String strategy) throws KSQLException {
        for (TafLoadBalanceStrategy tafLoadBalanceStrategy : values()) {
            if (tafLoadBalanceStrategy.value.equalsIgnoreCase(strategy)) {
                return tafLoadBalanceStrategy;
            }
        }
        throw new KSQLException(GT.tr("Invalid TafLoadBalanceStrategy value: {0}", strategy), KSQLState.CONNECTION_UNABLE_TO_CONNECT);
    }
}

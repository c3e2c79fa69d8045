/*
 * Turns the failover method setting into an enum constant. The text is matched case-insensitively
 * against "basic" and "preconnect". usePreConnect is true only for PRECONNECT.
 */
package com.prinenia.available.util;

import com.prinenia.util.GT;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

public enum FailoverMethod {
    BASIC("basic"),
    PRECONNECT("preconnect");

    public static final FailoverMethod[] VALUES = values();
    public final String value;

    FailoverMethod(String value) {
        this.value = value;
    }

    public boolean usePreConnect() {
        return compareTo(PRECONNECT) == 0;
    }

    /**
     * A null or unknown mode matches no constant, so it raises KSQLException with the
     * unable-to-connect state.
     */
    public static FailoverMethod of(String mode) throws KSQLException {
        for (FailoverMethod failoverMethod : values()) {
            if (failoverMethod.value.equalsIgnoreCase(mode)) {
                return failoverMethod;
            }
        }
        throw new KSQLException(GT.tr("Invalid FailoverMethod value: {0}", mode), KSQLState.CONNECTION_UNABLE_TO_CONNECT);
    }
}

/*
 * Turns the failover type setting ("none", "session", "select", any case) into an enum constant.
 * Unknown text raises KSQLException.
 */
package com.prinenia.available.util;

import com.prinenia.util.GT;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

public enum FailoverType {
    NONE("none"),
    SESSION("session"),
    SELECT("select");

    public static final FailoverType[] VALUES = values();
    public final String value;

    FailoverType(String value) {
        this.value = value;
    }

    /**
     * This compares by declaration order, so it is true for SESSION and SELECT. It relies on NONE
     * being declared first.
     */
    public boolean openFailover() {
        return compareTo(NONE) > 0;
    }

    public static FailoverType of(String type) throws KSQLException {
        for (FailoverType failoverType : values()) {
            if (failoverType.value.equalsIgnoreCase(type)) {
                return failoverType;
            }
        }
        throw new KSQLException(GT.tr("Invalid failoverType value: {0}", type), KSQLState.CONNECTION_UNABLE_TO_CONNECT);
    }
}

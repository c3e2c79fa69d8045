package com.prinenia.jdbc;

import com.prinenia.util.GT;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Reads boolean text as the server writes it.
 */
public final class BooleanTypeUtil {

    private BooleanTypeUtil() {
    }

    /**
     * The server's boolean words (t/true/yes/on/1 and f/false/no/off/0, any case). In a mode other
     * than PostgreSQL's, as SQL Server's bit does, any other number is true unless it is zero.
     */
    public static Boolean castToBoolean(String text, String level) throws SQLException {
        // Trimmed and lower-cased with Locale.ROOT, so " TRUE " and "On" match whatever the
        // default locale is. Null text throws NullPointerException here.
        String s = text.trim().toLowerCase(Locale.ROOT);
        switch (s) {
            case "t": case "true": case "yes": case "on": case "1":
                return Boolean.TRUE;
            case "f": case "false": case "no": case "off": case "0":
                return Boolean.FALSE;
            default:
                break;
        }
        // Only outside PostgreSQL mode: "2", "-1" and "1e3" give true, while "0.00" gives false
        // because its signum is 0.
        if (CompatibleDB.notPg(level)) {
            try {
                return new BigDecimal(s).signum() != 0;
            } catch (NumberFormatException e) {
                // not a number either: reported below
            }
        }
        // The message quotes the text as given, before trimming.
        throw new KSQLException(GT.tr("Cannot cast to boolean: \"{0}\"", text), KSQLState.DATA_TYPE_MISMATCH);
    }
}

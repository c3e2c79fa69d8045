package com.prinenia.util;

import org.postgresql.util.PGbytea;

import java.sql.SQLException;

/**
 * Converts bytea text to bytes and back, handing on to pgjdbc.
 */
public class KBbytea {

    public static byte[] toBytes(byte[] s) throws SQLException {
        // Input is the bytea text as bytes and the output is the raw bytes; both directions are
        // PGbytea's.
        return PGbytea.toBytes(s);
    }

    public static String toKBString(byte[] buf) {
        return PGbytea.toPGString(buf);
    }
}

package com.prinenia.util;

import java.util.Map;

/**
 * Writes a Map as hstore text, handing on to pgjdbc.
 */
public class HStoreConverter {

    public static String toString(Map<?, ?> map) {
        // The text is pgjdbc's hstore format, unchanged by this class.
        return org.postgresql.util.HStoreConverter.toString(map);
    }
}

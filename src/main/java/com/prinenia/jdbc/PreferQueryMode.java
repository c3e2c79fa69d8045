package com.prinenia.jdbc;

/**
 * Which protocol the driver prefers for queries. The order matters: later modes use the extended
 * protocol for more statements.
 */
public enum PreferQueryMode {
    /**
     * compareTo and ordinal follow declaration order, so a new mode goes at its place in the
     * protocol order, not at the end.
     */
    SIMPLE,
    EXTENDED_FOR_PREPARED,
    EXTENDED,
    EXTENDED_CACHE_EVERYTHING
}

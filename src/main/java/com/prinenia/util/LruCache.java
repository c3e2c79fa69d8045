/*
 * Offers pgjdbc's size-bounded LRU cache under the driver's package. Both constructors hand their
 * entry and byte limits, order flag, and optional create and evict actions straight to the
 * superclass.
 */
package com.prinenia.util;

import org.postgresql.util.CanEstimateSize;

/**
 * pgjdbc's LruCache under the driver's name; its nested CreateAction is pgjdbc's.
 */
public class LruCache<K, V extends CanEstimateSize> extends org.postgresql.util.LruCache<K, V> {

    public LruCache(int maxSizeEntries, long maxSizeBytes, boolean accessOrder) {
        super(maxSizeEntries, maxSizeBytes, accessOrder);
    }

    public LruCache(int maxSizeEntries, long maxSizeBytes, boolean accessOrder, CreateAction<K, V> createAction,
            EvictAction<V> onEvict) {
        super(maxSizeEntries, maxSizeBytes, accessOrder, createAction, onEvict);
    }
}

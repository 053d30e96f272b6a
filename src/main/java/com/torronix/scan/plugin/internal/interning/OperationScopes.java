package com.torronix.scan.plugin.internal.interning;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Creates {@link OperationScope}s.
 */
public final class OperationScopes {

    private OperationScopes() {
    }

    public static <T> OperationScope<T> create() {
        return new OperationScope<>(new LinkedHashMap<>());
    }

    /**
     * Entries that the key orders alike are one entry, and the scope's entries are sorted by it.
     */
    public static <T> OperationScope<T> create(Comparator<? super T> key) {
        // Entries comparing as 0 share one id, and the first such entry stays the key.
        return new OperationScope<>(new TreeMap<>(key));
    }
}

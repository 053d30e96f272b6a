package com.torronix.scan.plugin.internal.interning;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives each distinct entry of one kind an id for the build scan's events; an equal entry gets the
 * id of the first. Entries are equal by their key when the scope has one, else by {@code equals}.
 */
public final class OperationScope<T> {

    private final Map<T, Long> entries;

    OperationScope(Map<T, Long> entries) {
        this.entries = entries;
    }

    public synchronized long idOf(T entry) {
        Long id = entries.get(entry);
        if (id == null) {
            // Ids follow first sight from 0, even when the entries are sorted by a key.
            id = (long) entries.size();
            entries.put(entry, id);
        }
        return id;
    }

    /**
     * The entries with their ids: in the key's order when the scope has one, else in the order first seen.
     */
    public synchronized Map<T, Long> entries() {
        // A copy, so callers iterate it without holding the lock.
        return new LinkedHashMap<>(entries);
    }
}

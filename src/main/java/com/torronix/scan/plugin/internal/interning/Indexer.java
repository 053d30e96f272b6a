package com.torronix.scan.plugin.internal.interning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The table of a scope's entries as the build scan writes it, in the scope's order, and the index
 * in that table of each entry id.
 */
public final class Indexer<T> {

    private final List<T> values;
    private final Map<Long, Integer> indexById;

    private Indexer(List<T> values, Map<Long, Integer> indexById) {
        this.values = values;
        this.indexById = indexById;
    }

    public static <T> Indexer<T> create(OperationScope<T> scope) {
        List<T> values = new ArrayList<>();
        Map<Long, Integer> indexById = new HashMap<>();
        // Indexes follow the scope's order, not the ids: a sorted scope that gave "b" id 0 and "a"
        // id 1 yields values [a, b], and id 1 has index 0.
        scope.entries().forEach((entry, id) -> {
            indexById.put(id, values.size());
            values.add(entry);
        });
        return new Indexer<>(values, indexById);
    }

    public List<T> values() {
        return values;
    }

    /**
     * Null for an id the scope never gave.
     */
    @Nullable
    public Integer indexOf(long id) {
        return indexById.get(id);
    }

    public List<Integer> indexesOf(List<Long> ids) {
        List<Integer> indexes = new ArrayList<>(ids.size());
        // An id the scope never gave becomes a null element.
        ids.forEach(id -> indexes.add(indexOf(id)));
        return indexes;
    }
}

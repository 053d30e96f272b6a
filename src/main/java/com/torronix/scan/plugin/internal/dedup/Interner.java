package com.torronix.scan.plugin.internal.dedup;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Gives equal values one id, and tells the callback of each value the first time it is seen, so
 * that it is recorded once and referred to by id afterwards.
 */
public final class Interner<T> {

    private final Function<T, Object> key;
    private final Consumer<Result<T>> onNew;
    private final Map<Object, Long> ids = new HashMap<>();

    private Interner(Function<T, Object> key, Consumer<Result<T>> onNew) {
        this.key = key;
        this.onNew = onNew;
    }

    /**
     * Values are equal by {@code equals}.
     */
    public static <T> Interner<T> create(Consumer<Result<T>> onNew) {
        return new Interner<>(value -> value, onNew);
    }

    /**
     * Values are equal when the hasher puts the same content into their {@link HashBuilder}.
     */
    public static <T> Interner<T> create(BiConsumer<T, HashBuilder> hasher, Consumer<Result<T>> onNew) {
        // The key is the list of parts, so parts need equals and hashCode that agree for equal
        // values.
        return new Interner<>(value -> {
            HashBuilder builder = new HashBuilder();
            hasher.accept(value, builder);
            return builder.content;
        }, onNew);
    }

    public synchronized long intern(T value, Timestamp timestamp) {
        Object valueKey = key.apply(value);
        Long id = ids.get(valueKey);
        if (id == null) {
            // Ids count up from 0 in first-seen order; none is ever removed.
            id = (long) ids.size();
            ids.put(valueKey, id);
            // Called under the lock, once per new value, in id order.
            onNew.accept(new Result<>(value, id, timestamp));
        }
        return id;
    }

    /**
     * A value seen for the first time, with its new id and when it was seen.
     */
    public static final class Result<T> {

        /**
         * The value as passed to intern.
         */
        public final T key;
        public final long id;
        public final Timestamp timestamp;

        Result(T key, long id, Timestamp timestamp) {
            this.key = key;
            this.id = id;
            this.timestamp = timestamp;
        }
    }
}

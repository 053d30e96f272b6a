package com.torronix.scan.plugin.internal.buildscan.callbacks;

import java.util.function.Function;

/**
 * Holds the callbacks registered for one build scan hook, in registration order.
 */
public interface CallbackStore<T, R> {

    void add(Function<? super T, ? extends R> callback);

    /**
     * Read by Callbacks.invoke on every invocation, in registration order.
     */
    Iterable<Function<? super T, ? extends R>> getAll();

    boolean isEmpty();
}

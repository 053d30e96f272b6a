/*
 * Keeps callbacks in a copy-on-write list, so registering and iterating can happen on different
 * threads.
 */
package com.torronix.scan.plugin.internal.buildscan.callbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A thread-safe list of callbacks; iterating sees the callbacks present when it started.
 */
public final class DefaultCallbackStore<T, R> implements CallbackStore<T, R> {

    private final List<Function<? super T, ? extends R>> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void add(Function<? super T, ? extends R> callback) {
        // Each add copies the list. A callback added while Callbacks.invoke loops over getAll is
        // therefore not run in that loop and causes no ConcurrentModificationException.
        callbacks.add(callback);
    }

    @Override
    public Iterable<Function<? super T, ? extends R>> getAll() {
        return callbacks;
    }

    @Override
    public boolean isEmpty() {
        return callbacks.isEmpty();
    }
}

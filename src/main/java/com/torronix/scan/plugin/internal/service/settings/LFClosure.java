/*
 * Walks two callback lists as one sequence, in which every callback from the store's persistent
 * list comes before any from its pending list. Both iterators are taken from getAll in the
 * constructor, so the sequence follows whatever those two calls returned at that moment.
 */
package com.torronix.scan.plugin.internal.service.settings;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Iterates the callbacks of a deferred store: the persistent ones, then the pending ones.
 */
final class LFClosure<T, R> implements Iterator<Function<? super T, ? extends R>> {

    private final Iterator<Function<? super T, ? extends R>> persistent;
    private final Iterator<Function<? super T, ? extends R>> pending;

    LFClosure(ScanServiceSettings.DeferredCallbacks<T, R> callbacks) {
        this.persistent = callbacks.persistent.getAll().iterator();
        this.pending = callbacks.pendingCallbacks.getAll().iterator();
    }

    @Override
    public boolean hasNext() {
        return persistent.hasNext() || pending.hasNext();
    }

    @Override
    public Function<? super T, ? extends R> next() {
        // The persistent list is drained first to keep that order; once both are exhausted, next
        // throws NoSuchElementException, as the Iterator contract requires.
        if (persistent.hasNext()) {
            return persistent.next();
        }
        if (pending.hasNext()) {
            return pending.next();
        }
        throw new NoSuchElementException();
    }
}

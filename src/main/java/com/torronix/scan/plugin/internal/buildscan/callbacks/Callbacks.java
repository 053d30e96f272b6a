package com.torronix.scan.plugin.internal.buildscan.callbacks;

import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The callbacks of one build scan hook, such as {@code buildFinished}; invoking them runs each in turn.
 */
public final class Callbacks<T, R> {

    private final CallbackStore<T, R> store;
    private final String name;
    private final FeedbackReporter feedbackReporter;
    private final boolean continueOnFailure;

    /**
     * With continueOnFailure a failing callback is reported and the others still run; otherwise its failure is thrown.
     */
    public Callbacks(CallbackStore<T, R> store, String name, FeedbackReporter feedbackReporter, boolean continueOnFailure) {
        this.store = store;
        this.name = name;
        this.feedbackReporter = feedbackReporter;
        this.continueOnFailure = continueOnFailure;
    }

    public void add(Function<? super T, ? extends R> callback) {
        store.add(callback);
    }

    public boolean isEmpty() {
        return store.isEmpty();
    }

    /**
     * Passes each callback's result to the consumer.
     */
    public void invoke(T argument, Consumer<? super R> results) {
        // Every callback gets the same argument.
        for (Function<? super T, ? extends R> callback : store.getAll()) {
            R result;
            try {
                result = callback.apply(argument);
            } catch (RuntimeException e) {
                // Only RuntimeException is caught here, so an Error always propagates and stops
                // the remaining callbacks.
                if (!continueOnFailure) {
                    // Rethrown as is, so the callbacks after it do not run.
                    throw e;
                }
                feedbackReporter.warn("A " + name + " callback failed: " + e);
                // A failed callback yields no result, so the consumer only sees the results of
                // callbacks that returned.
                continue;
            }
            results.accept(result);
        }
    }
}

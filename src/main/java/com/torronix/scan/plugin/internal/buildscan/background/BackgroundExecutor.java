package com.torronix.scan.plugin.internal.buildscan.background;

import java.util.function.Consumer;

/**
 * Runs the build's {@code background {}} actions; closing it waits for them, so their data is in the build scan.
 */
public interface BackgroundExecutor {

    /**
     * Returns false when the action was not accepted because the executor is closed.
     */
    boolean submit(Runnable action, Consumer<? super Throwable> onError);

    /**
     * False once closed; from then on submit refuses every action.
     */
    boolean isActive();

    void close();
}

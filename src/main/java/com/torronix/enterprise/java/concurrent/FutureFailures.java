package com.torronix.enterprise.java.concurrent;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * The failures that futures wrap.
 */
public final class FutureFailures {

    private FutureFailures() {
    }

    /**
     * The cause of a future's failure; an error is rethrown.
     */
    public static Exception causeOf(ExecutionException exception) {
        Throwable cause = unwrap(exception);
        // Errors are rethrown rather than returned, so callers only handle exceptions.
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return (Exception) cause;
    }

    /**
     * The throwable without the execution and completion exceptions around it.
     */
    public static Throwable unwrap(Throwable throwable) {
        Throwable unwrapped = throwable;
        // Peels nested wrappers one level at a time; a wrapper without a cause is returned as it
        // is.
        while ((unwrapped instanceof ExecutionException || unwrapped instanceof CompletionException) && unwrapped.getCause() != null) {
            unwrapped = unwrapped.getCause();
        }
        return unwrapped;
    }
}

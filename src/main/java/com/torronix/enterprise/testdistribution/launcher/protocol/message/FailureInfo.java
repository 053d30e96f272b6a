package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * A throwable as it travels between JVMs: class name, message, stack trace and cause, so that the
 * receiver needs none of the classes of the thrower.
 */
public final class FailureInfo implements Serializable {

    private final String className;
    @Nullable
    private final String message;
    private final StackTraceElement[] stackTrace;
    @Nullable
    private final FailureInfo cause;

    private FailureInfo(String className, @Nullable String message, StackTraceElement[] stackTrace, @Nullable FailureInfo cause) {
        this.className = className;
        this.message = message;
        // The stack trace array is kept as given, not copied.
        this.stackTrace = stackTrace;
        this.cause = cause;
    }

    public static FailureInfo from(Throwable throwable) {
        Throwable cause = throwable.getCause();
        // The cause chain is converted recursively; a throwable that names itself as its cause
        // ends the chain.
        return new FailureInfo(throwable.getClass().getName(), throwable.getMessage(), throwable.getStackTrace(), cause == null || cause == throwable ? null : from(cause));
    }

    public Throwable convert(FailureFactory factory) {
        // Converts the cause first, so the rebuilt chain matches the sent one link for link.
        return factory.create(className, message, stackTrace, cause == null ? null : cause.convert(factory));
    }

    /**
     * Makes a throwable of the failure's data.
     */
    @FunctionalInterface
    public interface FailureFactory {

        Throwable create(String className, @Nullable String message, StackTraceElement[] stackTrace, @Nullable Throwable cause);
    }
}

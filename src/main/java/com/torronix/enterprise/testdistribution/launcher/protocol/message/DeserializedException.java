/*
 * Rebuilds a failure received from another JVM as a `RuntimeException` that keeps the remote class
 * name, message, stack trace and cause. `FailureInfo.convert` uses `FACTORY` to build each link of
 * the cause chain.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import javax.annotation.Nullable;

/**
 * A throwable of another JVM, shown with the class name it had there.
 */
public final class DeserializedException extends RuntimeException {

    public static final FailureInfo.FailureFactory FACTORY = DeserializedException::new;

    private final String className;

    private DeserializedException(String className, @Nullable String message, StackTraceElement[] stackTrace, @Nullable Throwable cause) {
        super(message, cause);
        this.className = className;
        // Replaces the local trace captured at construction with the remote one, so printed traces
        // show where the failure happened in the other JVM.
        setStackTrace(stackTrace);
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        // Follows `Throwable`'s usual `name: message` format, but with the remote class name
        // instead of this class's name.
        return getMessage() == null ? className : className + ": " + getMessage();
    }
}

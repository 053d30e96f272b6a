/*
 * Holds the serializable description of the throwable behind a test's failure, made only through
 * `of`.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

/**
 * Why a test failed.
 */
public final class TestFailure implements Serializable {

    /**
     * A `FailureInfo` rather than a `Throwable`, so the receiver needs none of the thrower's
     * classes to read it.
     */
    private final FailureInfo throwable;

    private TestFailure(FailureInfo throwable) {
        this.throwable = throwable;
    }

    public static TestFailure of(FailureInfo throwable) {
        return new TestFailure(throwable);
    }

    public FailureInfo getThrowable() {
        return throwable;
    }
}

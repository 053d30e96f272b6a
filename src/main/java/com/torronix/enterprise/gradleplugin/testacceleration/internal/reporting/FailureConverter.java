package com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.DeserializedException;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;

/**
 * Turns the failure of a test in a test JVM into a throwable of this JVM.
 */
final class FailureConverter {

    /**
     * Holds only a static method; no instances.
     */
    private FailureConverter() {
    }

    static Throwable convert(FailureInfo failure) {
        // Uses the same DeserializedException factory as the logging listener's discovery
        // failures, so both are rebuilt the same way.
        return failure.convert(DeserializedException.FACTORY);
    }
}

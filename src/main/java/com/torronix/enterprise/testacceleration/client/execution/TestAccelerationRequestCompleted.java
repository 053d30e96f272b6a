/*
 * An event that marks the end of a request by the instant it completed.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Instant;

/**
 * A test acceleration request finished.
 */
public interface TestAccelerationRequestCompleted {

    static TestAccelerationRequestCompleted create(Instant instant) {
        return ImmutableTestAccelerationRequestCompleted.create(instant);
    }

    Instant getInstant();
}

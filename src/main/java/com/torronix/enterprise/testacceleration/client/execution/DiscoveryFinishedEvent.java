/*
 * Records when discovery ended and either its response or its failure. Each factory sets exactly
 * one of the two and leaves the other null.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResponse;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestDiscoveryResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;

import java.time.Instant;

import javax.annotation.Nullable;

/**
 * Discovery finished, with its result or its failure.
 */
public final class DiscoveryFinishedEvent {

    private final Instant instant;
    @Nullable
    private final DiscoveryResponse response;
    @Nullable
    private final FailureInfo failure;

    private DiscoveryFinishedEvent(Instant instant, @Nullable DiscoveryResponse response, @Nullable FailureInfo failure) {
        this.instant = instant;
        this.response = response;
        this.failure = failure;
    }

    /**
     * Use forResponse on success and forFailure on error; the private constructor keeps callers
     * from setting both.
     */
    public static DiscoveryFinishedEvent forResponse(Instant instant, DiscoveryResponse response) {
        return new DiscoveryFinishedEvent(instant, response, null);
    }

    public static DiscoveryFinishedEvent forFailure(Instant instant, FailureInfo failure) {
        return new DiscoveryFinishedEvent(instant, null, failure);
    }

    public Instant getInstant() {
        return instant;
    }

    @Nullable
    public FailureInfo getFailure() {
        return failure;
    }

    @Nullable
    public TestDiscoveryResult getResult() {
        // The stored response is returned as a TestDiscoveryResult, so this is null after a
        // failure.
        return response;
    }

    @Nullable
    public TestPlans getTestPlans() {
        // Builds a new TestPlans from the response on every call, and returns null rather than
        // empty plans after a failure.
        return response == null ? null : TestPlans.create(response.getTestPlans());
    }
}

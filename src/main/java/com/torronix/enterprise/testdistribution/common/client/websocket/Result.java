/*
 * Outcome of one connection attempt, whose status follows only from whether a failure is held.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import javax.annotation.Nullable;

/**
 * The result of a connection attempt: connected, or refused by the server.
 */
public final class Result {

    /**
     * Successes carry nothing, so all of them share this one instance.
     */
    private static final Result SUCCESS = new Result(null);

    @Nullable
    private final HandshakeFailure failure;

    private Result(@Nullable HandshakeFailure failure) {
        this.failure = failure;
    }

    public static Result success() {
        return SUCCESS;
    }

    public static Result failure(HandshakeFailure failure) {
        return new Result(failure);
    }

    public Status getStatus() {
        // Status is derived from the failure field alone: null means SUCCESS, just as for
        // success().
        return failure == null ? Status.SUCCESS : Status.FAILURE;
    }

    @Nullable
    public HandshakeFailure getFailure() {
        return failure;
    }

    /**
     * Whether the attempt connected.
     */
    public enum Status {
        SUCCESS, FAILURE
    }
}

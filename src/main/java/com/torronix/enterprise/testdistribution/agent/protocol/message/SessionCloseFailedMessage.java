/*
 * Launcher message carrying the failure an agent met while closing a session; create is the only
 * way to build one, and getFailure returns the stored failure unchanged.
 */
package com.torronix.enterprise.testdistribution.agent.protocol.message;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The agent could not end the session cleanly.
 */
public final class SessionCloseFailedMessage implements LauncherMessage {

    private final FailureInfo failure;

    private SessionCloseFailedMessage(FailureInfo failure) {
        this.failure = failure;
    }

    public static SessionCloseFailedMessage create(FailureInfo failure) {
        return new SessionCloseFailedMessage(failure);
    }

    public FailureInfo getFailure() {
        return failure;
    }
}

/*
 * Launcher message carrying the failure an agent met while starting a session's test JVM; create
 * is the only way to build one, and getFailure returns the stored failure unchanged.
 */
package com.torronix.enterprise.testdistribution.agent.protocol.message;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The agent could not start the session's test JVM.
 */
public final class SessionOpenFailedMessage implements LauncherMessage {

    private final FailureInfo failure;

    private SessionOpenFailedMessage(FailureInfo failure) {
        this.failure = failure;
    }

    public static SessionOpenFailedMessage create(FailureInfo failure) {
        return new SessionOpenFailedMessage(failure);
    }

    public FailureInfo getFailure() {
        return failure;
    }
}

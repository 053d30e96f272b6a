/*
 * Message carrying a session id, the environment variables and the remote options for a new
 * session; the environment is copied when the message is created.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.shared.execution.options.RemoteOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the agent to start a session: a test JVM of the request's files and JVM arguments, with the
 * environment variables that the task sets.
 */
public final class OpenSessionMessage implements LauncherMessage {

    private final SessionId sessionId;
    private final HashMap<String, String> environment;
    private final RemoteOptions remoteOptions;

    private OpenSessionMessage(SessionId sessionId, Map<String, String> environment, RemoteOptions remoteOptions) {
        this.sessionId = sessionId;
        // Copying means later changes to the caller's map do not reach the message; a null map
        // throws NullPointerException here.
        this.environment = new HashMap<>(environment);
        this.remoteOptions = remoteOptions;
    }

    public static OpenSessionMessage create(SessionId sessionId, Map<String, String> environment, RemoteOptions remoteOptions) {
        return new OpenSessionMessage(sessionId, environment, remoteOptions);
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public Map<String, String> getEnvironment() {
        // Returns the internal map itself, so changes made through it alter the message.
        return environment;
    }

    public RemoteOptions getRemoteOptions() {
        return remoteOptions;
    }
}

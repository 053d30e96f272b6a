package com.torronix.enterprise.testacceleration.client.session;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

/**
 * A test session, one test JVM of an executor, as listeners see it.
 */
public final class Session {

    private final SessionId sessionId;
    private final AgentIdentity executor;

    private Session(SessionId sessionId, AgentIdentity executor) {
        this.sessionId = sessionId;
        this.executor = executor;
    }

    public static Session create(SessionId sessionId, AgentIdentity executor) {
        return new Session(sessionId, executor);
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public int getNumber() {
        // The session number is just the value of its id.
        return sessionId.getValue();
    }

    public AgentIdentity getExecutor() {
        return executor;
    }

    public Options getOptions() {
        // Every session gets the same options, so there is no per-session choice here.
        return Options.TRACKED;
    }

    @Override
    public String toString() {
        // The executor appears by its display name, so a remote one also shows its host.
        return "Session #" + sessionId + " on " + executor;
    }

    /**
     * How the client treats a session: the output of every session is collected and merged, so
     * every session is tracked until it completes.
     */
    public enum Options {
        TRACKED;

        public boolean isTracked() {
            // TRACKED is the only constant, so this is always true.
            return true;
        }
    }
}

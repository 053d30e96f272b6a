package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A forked JVM ended its session and is about to exit.
 */
public final class SessionClosedMessage implements LauncherMessage {

    private SessionClosedMessage() {
    }

    /**
     * Carries no data; the type of the message alone is the signal.
     */
    public static SessionClosedMessage create() {
        return new SessionClosedMessage();
    }
}

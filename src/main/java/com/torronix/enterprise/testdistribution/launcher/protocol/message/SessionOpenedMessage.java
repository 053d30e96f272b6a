package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A forked JVM is ready for commands.
 */
public final class SessionOpenedMessage implements LauncherMessage {

    private SessionOpenedMessage() {
    }

    public static SessionOpenedMessage create() {
        // Carries no data; the type of the message alone is the signal.
        return new SessionOpenedMessage();
    }
}

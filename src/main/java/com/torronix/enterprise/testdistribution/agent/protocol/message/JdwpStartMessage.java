package com.torronix.enterprise.testdistribution.agent.protocol.message;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The session's test JVM waits for a debugger: the client starts its JDWP proxy.
 */
public final class JdwpStartMessage implements LauncherMessage {

    /**
     * The message has no fields; its type alone tells the client to start the proxy.
     */
    private JdwpStartMessage() {
    }

    public static JdwpStartMessage create() {
        return new JdwpStartMessage();
    }
}

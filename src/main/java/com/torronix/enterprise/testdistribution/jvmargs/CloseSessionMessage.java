package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * Asks the agent to end the session: its test JVM ends and its output files are sent. The
 * launcher sends it on to the test JVM, which then exits.
 */
public final class CloseSessionMessage implements LauncherMessage {

    /**
     * The message has no state, so every instance means the same.
     */
    private CloseSessionMessage() {
    }

    /**
     * Each call returns a new instance.
     */
    public static CloseSessionMessage create() {
        return new CloseSessionMessage();
    }
}

package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The agent goes away, for the reason given, once its session ended.
 */
public final class TerminateMessage implements LauncherMessage {

    /**
     * Why the agent goes away.
     */
    private final String reason;

    private TerminateMessage(String reason) {
        this.reason = reason;
    }

    /**
     * The reason is kept as given.
     */
    public static TerminateMessage create(String reason) {
        return new TerminateMessage(reason);
    }

    public String getReason() {
        return reason;
    }
}

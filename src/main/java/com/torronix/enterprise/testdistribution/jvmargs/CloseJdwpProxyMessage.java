package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The debugger or the debugged JVM closed its JDWP connection, so the other is closed too.
 */
public final class CloseJdwpProxyMessage implements LauncherMessage {

    private CloseJdwpProxyMessage() {
    }

    /**
     * Each call returns a new instance.
     */
    public static CloseJdwpProxyMessage create() {
        return new CloseJdwpProxyMessage();
    }
}

package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.channel.Payload;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * Whole JDWP packets, as they came from a debugger or a debugged JVM, on their way to the other.
 */
public final class JdwpPacket implements LauncherMessage {

    /**
     * The bytes of whole packets, passed on in the order they came.
     */
    private final Payload payload;

    private JdwpPacket(Payload payload) {
        this.payload = payload;
    }

    /**
     * The payload is kept as given, not split or merged.
     */
    public static JdwpPacket create(Payload payload) {
        return new JdwpPacket(payload);
    }

    public Payload getPayload() {
        return payload;
    }
}

package com.torronix.enterprise.testdistribution.jdwp;

import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;

/**
 * A connection of the proxy whose handshake is done: packets sent on it go to the debugger or JVM
 * at its other end.
 */
@FunctionalInterface
public interface JdwpConnection {

    /**
     * Sends one whole packet to the debugger or JVM at the far end.
     */
    void sendJdwpPacket(JdwpPacket packet);
}

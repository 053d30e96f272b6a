package com.torronix.enterprise.testdistribution.jdwp;

import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;

/**
 * Hears what comes from the other end of the proxy's connection, after the handshake.
 */
public interface JdwpProxyListener {

    /**
     * One whole packet from the other end.
     */
    void onPacket(JdwpPacket packet);

    /**
     * The other end closed its connection.
     */
    void onClosed();

    void onError(Throwable error);
}

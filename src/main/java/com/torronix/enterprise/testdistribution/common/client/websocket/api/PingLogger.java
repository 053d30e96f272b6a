package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.net.SocketAddress;

/**
 * Hears of the pings that keep a connection alive.
 */
public interface PingLogger {

    /**
     * Called when a ping is sent.
     */
    void onPing(SocketAddress remoteAddress);

    void onPingFailed(SocketAddress remoteAddress, Throwable reason);

    void onPong(SocketAddress remoteAddress);

    /**
     * Called when no answer came in time.
     */
    void onPongTimeout(SocketAddress remoteAddress);

    void onPongFailed(SocketAddress remoteAddress, Throwable reason);
}

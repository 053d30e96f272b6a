package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * Hears of a connection: when it is open, when it fails and when it ended.
 */
public interface ConnectListener {

    /**
     * Called when the connection is open.
     */
    void onConnected(Session session);

    void onError(Throwable error);

    /**
     * Called once the connection ended.
     */
    void onTerminated();
}

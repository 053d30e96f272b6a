package com.torronix.enterprise.testacceleration.client.connector;

/**
 * Tells listeners about the connection to the server.
 */
public interface ConnectionMonitor {

    void addListener(ConnectionListener listener);

    void removeListener(ConnectionListener listener);
}

package com.torronix.enterprise.testacceleration.client.connector;

/**
 * Tells listeners about the connection to the server.
 */
public interface ConnectionMonitor {

    /**
     * Without a server there is nothing to tell.
     */
    ConnectionMonitor NO_OP = new ConnectionMonitor() {
        @Override
        public void addListener(ConnectionListener listener) {
        }

        @Override
        public void removeListener(ConnectionListener listener) {
        }
    };

    void addListener(ConnectionListener listener);

    void removeListener(ConnectionListener listener);
}

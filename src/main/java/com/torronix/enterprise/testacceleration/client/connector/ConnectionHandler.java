package com.torronix.enterprise.testacceleration.client.connector;

/**
 * Tells listeners about the connection to the test distribution server, when there is one.
 */
public interface ConnectionHandler extends ConnectionMonitor {

    /**
     * For clients without a server: listeners are ignored, so no callbacks ever come.
     */
    ConnectionHandler NO_OP = new ConnectionHandler() {
        @Override
        public void addListener(ConnectionListener listener) {
        }

        @Override
        public void removeListener(ConnectionListener listener) {
        }
    };
}

package com.torronix.enterprise.testacceleration.client.connector;

/**
 * Hears the broker's messages, and of the loss of the connection.
 */
public interface BrokerConnectionListener {

    void onBrokerMessage(Object message);

    /**
     * Called once the connection is gone; a later connect opens a new one.
     */
    void onDisconnected();
}

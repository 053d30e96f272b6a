package com.torronix.enterprise.testacceleration.client.connector;

/**
 * Where listeners of the broker connection are registered.
 */
public interface BrokerConnectionListenerRegistry extends BrokerConnectionSource {

    /**
     * Listeners stay registered across connections, so they hear later connections as well.
     */
    void addListener(BrokerConnectionListener listener);

    void removeListener(BrokerConnectionListener listener);
}

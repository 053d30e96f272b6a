package com.torronix.enterprise.testacceleration.client.connector;

/**
 * Where the broker connection of a request comes from.
 */
public interface BrokerConnectionSource extends BrokerConnection {
}

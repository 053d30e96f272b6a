package com.torronix.enterprise.testacceleration.client.connector;

import java.util.concurrent.CompletableFuture;

/**
 * Where the broker connection of a request comes from.
 */
public interface BrokerConnectionSource extends BrokerConnection {

    /**
     * Connects, unless connected already.
     */
    CompletableFuture<BrokerConnection> connect();
}

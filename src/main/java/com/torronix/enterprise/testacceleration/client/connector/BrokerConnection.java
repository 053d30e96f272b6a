package com.torronix.enterprise.testacceleration.client.connector;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * The connection to a test distribution server's broker.
 */
public interface BrokerConnection {

    /**
     * Completes once connected; fails when the server rejects the client.
     */
    Future<?> getConnectionFuture();

    void close() throws IOException;
}

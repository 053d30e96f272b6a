package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

/**
 * Connects to a WebSocket endpoint, telling the listener of the connection.
 */
public interface Connector<L extends ConnectListener> {

    /**
     * Completes with a failure result when the server refused the upgrade.
     */
    CompletableFuture<Result> connect(L listener);

    boolean isClosed();

    URI getUri();
}

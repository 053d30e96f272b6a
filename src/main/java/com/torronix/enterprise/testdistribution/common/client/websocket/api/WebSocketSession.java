/*
 * Messages go out as producers that write their bytes into a stream, not as ready arrays; sends
 * and pings return futures, and flush, the activity check and close are separate calls.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;

/**
 * An open WebSocket connection.
 */
public interface WebSocketSession {

    CompletableFuture<Void> sendBinary(MessageProducer messageProducer);

    CompletableFuture<Void> sendPing(MessageProducer messageProducer);

    void flush();

    boolean isActive();

    void close();

    /**
     * Writes the content of one message.
     */
    @FunctionalInterface
    interface MessageProducer {

        void produce(OutputStream stream) throws IOException;
    }
}

package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * The connection to a test distribution server's broker.
 */
public interface BrokerConnection {

    /**
     * Completes once connected; fails when the server rejects the client.
     */
    Future<?> getConnectionFuture();

    /**
     * Agent channels share this connection, so closing it ends them too.
     */
    void close() throws IOException;

    /**
     * Sends a message to the broker.
     */
    CompletableFuture<Void> send(Object message);

    /**
     * The channel to an agent that the broker assigned, on the same connection.
     */
    <T> WebSocketChannel<T> openChannel(ChannelId channelId);
}

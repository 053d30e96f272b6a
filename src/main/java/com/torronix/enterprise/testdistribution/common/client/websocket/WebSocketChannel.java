package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.util.concurrent.CompletableFuture;

/**
 * One channel of a connection: sends its messages and passes those it receives to its listeners.
 */
public interface WebSocketChannel<T> {

    void addListener(MessageListener<? super T> listener);

    void removeListener(MessageListener<? super T> listener);

    CompletableFuture<Void> send(T message);

    void close();
}

package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * Receives the messages of a channel.
 */
public interface MessageListener<T> {

    /**
     * Called for each message received on the channel.
     */
    void onIncomingMessage(T message);
}

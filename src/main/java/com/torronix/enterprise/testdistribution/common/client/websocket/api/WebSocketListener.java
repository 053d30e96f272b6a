package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import com.torronix.enterprise.java.functional.Outcome;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/**
 * Hears what happens on one WebSocket connection.
 */
public interface WebSocketListener {

    /**
     * The handshake failed: with the server's response when it answered, else with the error.
     */
    void onFailure(Outcome<HandshakeEvent, Throwable> failure);

    void onOpen(WebSocketSession session);

    /**
     * A binary message; the buffer is valid only during the call.
     */
    void onBinary(Supplier<ByteBuffer> message);

    /**
     * The buffer is presumably valid only during the call, as for binary messages.
     */
    void onPong(Supplier<ByteBuffer> message);

    void onError(Throwable error);

    /**
     * The close frame's status and reason; onClosed follows when the connection has ended.
     */
    void onClose(int statusCode, String reason);

    /**
     * The connection ended.
     */
    void onClosed();
}

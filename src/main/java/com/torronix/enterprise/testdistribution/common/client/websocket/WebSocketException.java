package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * A message of a connection could not be read or written.
 */
public class WebSocketException extends RuntimeException {

    /**
     * Thrown when a message could not be read or written.
     */
    public WebSocketException(Throwable cause) {
        super(cause);
    }
}

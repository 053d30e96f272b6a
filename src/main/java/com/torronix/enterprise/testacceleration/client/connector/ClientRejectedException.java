package com.torronix.enterprise.testacceleration.client.connector;

/**
 * The server refused the build, or refused to assign agents to it, for the reason given.
 */
public class ClientRejectedException extends RuntimeException {

    /**
     * Holds the server's message, or the raw handshake failure when it could not be read.
     */
    public ClientRejectedException(String message) {
        super(message);
    }
}

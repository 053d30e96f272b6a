package com.torronix.enterprise.testacceleration.client.connector;

/**
 * The server rejected the client's credentials.
 */
public class AuthenticationRejectedException extends RuntimeException {

    /**
     * Raised for a missing or rejected key; other refusals raise ClientRejectedException.
     */
    public AuthenticationRejectedException(String message) {
        super(message);
    }
}

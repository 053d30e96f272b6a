/*
 * Unchecked, so callers need no throws clause; the cause keeps the failure that stopped the
 * connection.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * No connection could be made.
 */
public class ConnectionException extends RuntimeException {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}

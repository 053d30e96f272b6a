package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.testacceleration.client.connector.http.ErrorResponse;

import java.net.URI;

/**
 * The callbacks about the connection to the server.
 */
public interface ConnectionListener {

    /**
     * Connected, after the given number of failed attempts.
     */
    void onConnectionRetry(URI serverUrl, long failedAttempts);

    /**
     * Called for each failed attempt. The failure is either the server's error response or the
     * exception thrown.
     */
    void onConnectionAttemptFailed(URI serverUrl, long attempt, Either<ErrorResponse, Throwable> failure);

    /**
     * The connection was lost; a new one is attempted.
     */
    void onConnectionLost(URI serverUrl);
}

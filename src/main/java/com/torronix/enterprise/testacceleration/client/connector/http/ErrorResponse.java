package com.torronix.enterprise.testacceleration.client.connector.http;

/**
 * An HTTP error answer of the server.
 */
public interface ErrorResponse {

    /**
     * The HTTP status code of the answer, e.g. 404.
     */
    int getStatusCode();
}

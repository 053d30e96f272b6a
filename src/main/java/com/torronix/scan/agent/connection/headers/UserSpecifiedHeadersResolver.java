package com.torronix.scan.agent.connection.headers;

import com.torronix.scan.agent.http.Headers;

/**
 * Gives the extra request headers that the user specified for connections to the server.
 */
@FunctionalInterface
public interface UserSpecifiedHeadersResolver {

    /**
     * As a functional interface it can be given as a lambda.
     */
    Headers resolve();
}

/*
 * Holds the user's extra HTTP headers and is built only through the static factory.
 */
package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.java.http.HttpHeader;

import java.util.List;

/**
 * What the user adds to every request to a server.
 */
public final class UserOptions {

    /**
     * Stored as given rather than copied, so the getter returns the caller's own list object.
     */
    private final List<HttpHeader> additionalHeaders;

    private UserOptions(List<HttpHeader> additionalHeaders) {
        this.additionalHeaders = additionalHeaders;
    }

    public static UserOptions create(List<HttpHeader> additionalHeaders) {
        return new UserOptions(additionalHeaders);
    }

    public List<HttpHeader> getAdditionalHeaders() {
        return additionalHeaders;
    }
}

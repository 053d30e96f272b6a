/*
 * Groups what one connection attempt needs: the target URI, the subprotocol and the headers of the
 * upgrade request. None of the values is checked for null.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.net.URI;
import java.util.Map;

/**
 * Where to connect, with the subprotocol and the headers of the upgrade request.
 */
public final class ConnectOptions {

    private final URI uri;
    private final String subprotocol;
    private final Map<String, String> headers;

    private ConnectOptions(URI uri, String subprotocol, Map<String, String> headers) {
        this.uri = uri;
        this.subprotocol = subprotocol;
        // The map is stored as passed, not copied, so changes the caller makes to it later show
        // here.
        this.headers = headers;
    }

    public static ConnectOptions of(URI uri, String subprotocol, Map<String, String> headers) {
        return new ConnectOptions(uri, subprotocol, headers);
    }

    public URI getUri() {
        return uri;
    }

    public String getSubprotocol() {
        return subprotocol;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

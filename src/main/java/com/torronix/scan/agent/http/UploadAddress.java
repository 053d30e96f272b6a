/*
 * Wraps the URI a request is sent to; instances come only from of, and toString gives the URI's
 * text unchanged.
 */
package com.torronix.scan.agent.http;

import java.net.URI;

/**
 * An address a request is sent to.
 */
public final class UploadAddress {

    private final URI uri;

    private UploadAddress(URI uri) {
        this.uri = uri;
    }

    public static UploadAddress of(URI uri) {
        return new UploadAddress(uri);
    }

    public URI uri() {
        return uri;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}

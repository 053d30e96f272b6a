package com.torronix.scan.agent.connection.http;

import com.torronix.scan.agent.http.UploadAddress;

import java.net.URI;

/**
 * The address of a server as the user gave it; paths are resolved below it, so a server at
 * {@code https://host/ctx} keeps its context path.
 */
public final class ServerAddress {

    private final String url;

    private ServerAddress(String url) {
        this.url = url;
    }

    public static ServerAddress of(String url) {
        return new ServerAddress(url);
    }

    public String getUrl() {
        return url;
    }

    public String asString() {
        return url;
    }

    /**
     * The host, which access keys are looked up by.
     */
    public String address() {
        // Null when the URL has no host; a malformed URL throws.
        return URI.create(url).getHost();
    }

    public ServerAddress resolve(String path) {
        return new ServerAddress(base().resolve(path).toString());
    }

    /**
     * The address of an endpoint below the server, one path segment per argument.
     */
    public UploadAddress endpoint(String... segments) {
        return UploadAddress.of(base().resolve(String.join("/", segments)));
    }

    private URI base() {
        return URI.create(url.endsWith("/") ? url : url + "/");
    }

    @Override
    public String toString() {
        return url;
    }
}

package com.torronix.scan.agent.connection.http;

/**
 * The address of a server as the user gave it.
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

    @Override
    public String toString() {
        return url;
    }
}

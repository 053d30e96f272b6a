package com.torronix.enterprise.testacceleration.client.connector;

/**
 * The name and version of the client, as servers see it.
 */
public final class ClientInfo {

    private final String name;
    private final String version;

    private ClientInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Sent to the broker in the X-Client header, with the name and version joined by a slash.
     */
    public static ClientInfo of(String name, String version) {
        return new ClientInfo(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}

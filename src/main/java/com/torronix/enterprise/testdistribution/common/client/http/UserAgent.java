package com.torronix.enterprise.testdistribution.common.client.http;

import java.util.Objects;

/**
 * The User-Agent value sent by the test distribution clients: product name and version.
 */
public final class UserAgent {

    private final String value;

    private UserAgent(String value) {
        this.value = value;
    }

    public static UserAgent create(String name, String version) {
        // For example, create("client", "1.2") gives "client/1.2"; a null name or version throws.
        return new UserAgent(Objects.requireNonNull(name, "name") + "/" + Objects.requireNonNull(version, "version"));
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}

package com.torronix.enterprise.version.buildagent;

/**
 * The build tools an agent can run in; the identifier is the lower-case form used in URLs and payloads.
 */
public enum BuildToolType {
    GRADLE("gradle"),
    MAVEN("maven");

    private final String identifier;

    BuildToolType(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Lower-case form used in URLs and payloads, and in registry error messages.
     */
    public String identifier() {
        return identifier;
    }
}

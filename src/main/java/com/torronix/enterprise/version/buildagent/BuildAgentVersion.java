package com.torronix.enterprise.version.buildagent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A version of the build tool or of this plugin; the plugin's own is the one its build recorded.
 */
public final class BuildAgentVersion {

    private final String version;

    private BuildAgentVersion(String version) {
        this.version = version;
    }

    public static BuildAgentVersion of(String version) {
        return new BuildAgentVersion(version);
    }

    /**
     * From the version resource that the build writes beside this class.
     */
    public static BuildAgentVersion current() {
        try (InputStream in = BuildAgentVersion.class.getResourceAsStream("version.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            return of(properties.getProperty("version"));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("The plugin's version resource is missing", e);
        }
    }

    public String asString() {
        return version;
    }

    @Override
    public String toString() {
        return version;
    }
}

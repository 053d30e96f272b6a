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
        // A missing resource gives a null stream, so load throws NullPointerException, rethrown as
        // IllegalStateException.
        try (InputStream in = BuildAgentVersion.class.getResourceAsStream("version.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            return of(properties.getProperty("version"));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("The plugin's version resource is missing", e);
        }
    }

    /**
     * Compares the numbers of the versions part by part, e.g. 8.10 is at least 8.2; what follows
     * the numbers (a "-rc-1" suffix) is ignored.
     */
    public boolean isAtLeast(BuildAgentVersion other) {
        int[] mine = numbers();
        int[] others = other.numbers();
        for (int i = 0; i < Math.max(mine.length, others.length); i++) {
            // A missing part counts as 0, so 8 and 8.0 compare equal.
            int difference = (i < mine.length ? mine[i] : 0) - (i < others.length ? others[i] : 0);
            if (difference != 0) {
                return difference > 0;
            }
        }
        // Equal versions count as at least each other.
        return true;
    }

    private int[] numbers() {
        // Drops everything from the first character other than a digit or dot: "8.10-rc-1" becomes
        // "8.10", giving [8, 10].
        String[] parts = version.split("[^0-9.]", 2)[0].split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // An empty part, as from "8..1" or a version starting with a letter, counts as 0.
            numbers[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
        }
        return numbers;
    }

    public String asString() {
        return version;
    }

    @Override
    public String toString() {
        return version;
    }
}

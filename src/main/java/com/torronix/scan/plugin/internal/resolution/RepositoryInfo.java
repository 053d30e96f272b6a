/*
 * Holds a repository's name, type and properties; its value equality lets equal repositories
 * collapse to one record.
 */
package com.torronix.scan.plugin.internal.resolution;

import java.util.Map;
import java.util.Objects;

/**
 * A repository as a resolution reports it; equal repositories are recorded once.
 */
final class RepositoryInfo {

    final String name;
    final String type;
    final Map<String, ?> properties;

    RepositoryInfo(String name, String type, Map<String, ?> properties) {
        this.name = name;
        this.type = type;
        this.properties = properties;
    }

    @Override
    public boolean equals(Object o) {
        // A subclass is not possible because the class is final, so instanceof is enough.
        if (!(o instanceof RepositoryInfo)) {
            return false;
        }
        RepositoryInfo that = (RepositoryInfo) o;
        // The properties maps compare by their entries, so their insertion order does not matter;
        // name and type must not be null.
        return name.equals(that.name) && type.equals(that.type) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal objects get equal hash codes.
        return Objects.hash(name, type, properties);
    }
}

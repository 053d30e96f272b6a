package com.torronix.scan.eventmodel.gradle.dependencies;

import javax.annotation.Nullable;

/**
 * A capability of a variant or requested by a dependency.
 */
public final class Capability_1_0 {

    public final String group;
    public final String name;
    /**
     * Only version is nullable; group and name are expected to be set.
     */
    @Nullable
    public final String version;

    public Capability_1_0(String group, String name, @Nullable String version) {
        this.group = group;
        this.name = name;
        this.version = version;
    }
}

package com.torronix.scan.eventmodel.gradle.dependencies;

import javax.annotation.Nullable;

/**
 * The identity of a project component, with the index of its variant in the resolution data.
 */
public final class ProjectComponentIdentity_1_3 implements ComponentIdentity {

    public final String buildPath;
    public final String projectPath;
    /**
     * Null when no variant is recorded; otherwise a position in the resolution data's variants, so
     * it depends on that list's order.
     */
    @Nullable
    public final Integer variant;

    public ProjectComponentIdentity_1_3(String buildPath, String projectPath, @Nullable Integer variant) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.variant = variant;
    }
}

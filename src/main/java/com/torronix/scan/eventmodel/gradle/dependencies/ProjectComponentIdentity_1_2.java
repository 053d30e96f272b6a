package com.torronix.scan.eventmodel.gradle.dependencies;

import javax.annotation.Nullable;

/**
 * The identity of a project component, with the id of its variant.
 */
public final class ProjectComponentIdentity_1_2 implements ComponentIdentity {

    public final String buildPath;
    public final String projectPath;
    /**
     * Null when no variant is recorded; otherwise an id shared by equal variants, not the index
     * that version 1.3 carries.
     */
    @Nullable
    public final Long variant;

    public ProjectComponentIdentity_1_2(String buildPath, String projectPath, @Nullable Long variant) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.variant = variant;
    }
}

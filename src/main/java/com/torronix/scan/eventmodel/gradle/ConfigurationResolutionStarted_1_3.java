/*
 * Immutable payload for one configuration resolution as it begins. Its id pairs it with the
 * ConfigurationResolutionFinished_4_0 event that carries the same id, and repositories holds ids
 * rather than repository objects.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The start of the resolution of a configuration, with the ids of the repositories it uses.
 */
public final class ConfigurationResolutionStarted_1_3 implements EventData {

    public final long id;
    @Nullable
    public final String buildPath;
    @Nullable
    public final String projectPath;
    /**
     * The configuration name is the only required string here; the build path, project path and
     * description may each be null.
     */
    public final String configurationName;
    @Nullable
    public final String configurationDescription;
    public final boolean visible;
    public final boolean transitive;
    public final List<Long> repositories;
    /**
     * The script evaluation id is nullable and independent of the scriptBuildOperation flag below,
     * and the constructor accepts any combination of the two.
     */
    @Nullable
    public final Long scriptEvaluationId;
    public final boolean scriptBuildOperation;

    public ConfigurationResolutionStarted_1_3(long id, @Nullable String buildPath, @Nullable String projectPath, String configurationName, @Nullable String configurationDescription, boolean visible, boolean transitive, List<Long> repositories, @Nullable Long scriptEvaluationId, boolean scriptBuildOperation) {
        this.id = id;
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.configurationName = configurationName;
        this.configurationDescription = configurationDescription;
        this.visible = visible;
        this.transitive = transitive;
        this.repositories = repositories;
        this.scriptEvaluationId = scriptEvaluationId;
        this.scriptBuildOperation = scriptBuildOperation;
    }
}

/*
 * An immutable record of one resolution: Gradle's details of the resolve operation, the build and
 * project paths, the configuration name, and whether the resolution belongs to a script operation
 * together with that script's evaluation id.
 */
package com.torronix.scan.plugin.internal.resolution;

import javax.annotation.Nullable;

import org.gradle.api.internal.artifacts.configurations.ResolveConfigurationDependenciesBuildOperationType;

/**
 * What is resolved and on whose behalf: a configuration of a project, or of a script.
 */
final class ResolutionInfo {

    final ResolveConfigurationDependenciesBuildOperationType.Details details;
    @Nullable
    final String buildPath;
    @Nullable
    final String projectPath;
    final String configurationName;
    /**
     * True when the resolution belongs to a script build operation rather than to a project.
     */
    final boolean scriptBuildOperation;
    @Nullable
    final Long scriptEvaluationId;

    private ResolutionInfo(ResolveConfigurationDependenciesBuildOperationType.Details details, @Nullable String buildPath, @Nullable String projectPath,
                           String configurationName, boolean scriptBuildOperation, @Nullable Long scriptEvaluationId) {
        this.details = details;
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.configurationName = configurationName;
        this.scriptBuildOperation = scriptBuildOperation;
        this.scriptEvaluationId = scriptEvaluationId;
    }

    static ResolutionInfo create(ResolveConfigurationDependenciesBuildOperationType.Details details, @Nullable String buildPath, @Nullable String projectPath,
                                 String configurationName, boolean scriptBuildOperation, @Nullable Long scriptEvaluationId) {
        // Passes every argument to the constructor unchanged.
        return new ResolutionInfo(details, buildPath, projectPath, configurationName, scriptBuildOperation, scriptEvaluationId);
    }
}

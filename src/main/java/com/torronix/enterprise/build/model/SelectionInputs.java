package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Set;

import org.immutables.value.Value;

/**
 * All inputs are identified by path hashes.
 */
@JsonSerialize(as = ImmutableInputDebugData.class)
@JsonDeserialize(as = ImmutableInputDebugData.class)
@Value.Immutable
public interface SelectionInputs {

    /**
     * The difference in the project's source files.
     */
    FileSetDiff getSourcesDiff();

    /**
     * The difference in the files of the project's dependencies.
     */
    FileSetDiff getDependenciesDiff();

    /**
     * The difference in the project's configuration.
     */
    FileSetDiff getConfigsDiff();

    /**
     * The difference in the project's resources.
     */
    FileSetDiff getResourcesDiff();

    /**
     * The set of affected build inputs.
     */
    Set<PathHash> getAffectedBuildInputs();

    /**
     * The set of affected external inputs.
     */
    Set<PathHash> getAffectedExternalInputs();

    /**
     * The set of affected workspace inputs.
     */
    Set<PathHash> getAffectedWorkspaceInputs();

    /**
     * A file set diff is split into added, changed and deleted paths, each given as path hashes.
     */
    @JsonSerialize(as = InputDebugDataDiff.class)
    @JsonDeserialize(as = InputDebugDataDiff.class)
    @Value.Immutable
    interface FileSetDiff {

        /**
         * Shared instance with all three sets empty, for use where a category had no differences.
         */
        FileSetDiff EMPTY = InputDebugDataDiff.builder().build();

        Set<PathHash> getAdded();

        Set<PathHash> getChanged();

        Set<PathHash> getDeleted();
    }
}

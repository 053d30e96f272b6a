package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A resolved component, referring to its identity, dependencies and selection reasons by index in
 * the resolution data.
 */
public final class Component_3_0 {

    public final Integer identity;
    public final List<Integer> dependencies;
    @Nullable
    public final Long repositoryId;
    public final List<Integer> selectionReasons;

    public Component_3_0(Integer identity, List<Integer> dependencies, @Nullable Long repositoryId, List<Integer> selectionReasons) {
        this.identity = identity;
        this.dependencies = dependencies;
        this.repositoryId = repositoryId;
        this.selectionReasons = selectionReasons;
    }
}

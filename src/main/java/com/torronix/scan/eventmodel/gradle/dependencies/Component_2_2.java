package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A resolved component, referring to its identity, dependencies and selection reasons by id; equal
 * components share one id.
 */
public final class Component_2_2 {

    /**
     * identity is a primitive long and so never null, unlike repositoryId. The two lists hold ids,
     * not the records themselves.
     */
    public final long identity;
    public final List<Long> dependencies;
    @Nullable
    public final Long repositoryId;
    public final List<Long> selectionReasons;

    public Component_2_2(long identity, List<Long> dependencies, @Nullable Long repositoryId, List<Long> selectionReasons) {
        this.identity = identity;
        this.dependencies = dependencies;
        this.repositoryId = repositoryId;
        this.selectionReasons = selectionReasons;
    }
}

package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A resolved component, referring to its identity, dependencies and selection reasons by id; equal
 * components share one id.
 */
public final class Component_2_2 {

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Component_2_2)) return false;
        Component_2_2 that = (Component_2_2) o;
        return identity == that.identity
            && Objects.equals(dependencies, that.dependencies)
            && Objects.equals(repositoryId, that.repositoryId)
            && Objects.equals(selectionReasons, that.selectionReasons);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identity, dependencies, repositoryId, selectionReasons);
    }
}

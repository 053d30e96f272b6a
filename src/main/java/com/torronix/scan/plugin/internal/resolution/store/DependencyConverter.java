package com.torronix.scan.plugin.internal.resolution.store;

import java.util.List;

import javax.annotation.Nullable;

import org.gradle.api.artifacts.component.ComponentSelector;

/**
 * The attributes and capabilities that a dependency requests, as ids of the store; null where
 * the Gradle version does not tell them ({@link #NONE}).
 */
interface DependencyConverter {

    /**
     * NONE keeps both defaults, so every dependency gets null attributes and null capabilities,
     * which is not the same as an empty list.
     */
    DependencyConverter NONE = new DependencyConverter() {
    };

    @Nullable
    default List<Long> attributes(ComponentSelector requested, ConfigurationResolutionDataStore store) {
        return null;
    }

    @Nullable
    default List<Long> capabilities(ComponentSelector requested, ConfigurationResolutionDataStore store) {
        return null;
    }
}

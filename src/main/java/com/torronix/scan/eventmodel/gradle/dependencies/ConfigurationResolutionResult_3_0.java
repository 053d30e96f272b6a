package com.torronix.scan.eventmodel.gradle.dependencies;

import java.util.List;
import java.util.Map;

/**
 * The result of resolving one configuration: its root, the components of identities that stand for
 * several, its attributes, and the failures of its dependencies by identity; all by index in the
 * resolution data.
 */
public final class ConfigurationResolutionResult_3_0 {

    /**
     * rootComponent is a long, while rootIdentity and the other references are Integer indexes.
     */
    public final long rootComponent;
    public final Integer rootIdentity;
    public final List<Integer> components;
    public final List<Integer> attributes;
    /**
     * Nested maps of Integer indexes. No key or value is checked here, so an entry for an index
     * that does not exist is not caught.
     */
    public final Map<Integer, Map<Integer, Integer>> dependencyFailures;

    public ConfigurationResolutionResult_3_0(long rootComponent, Integer rootIdentity, List<Integer> components, List<Integer> attributes, Map<Integer, Map<Integer, Integer>> dependencyFailures) {
        this.rootComponent = rootComponent;
        this.rootIdentity = rootIdentity;
        this.components = components;
        this.attributes = attributes;
        this.dependencyFailures = dependencyFailures;
    }
}

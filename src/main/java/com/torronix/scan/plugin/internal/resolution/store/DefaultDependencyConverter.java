/*
 * Implements the converter by reading the requested selector's attributes and requested
 * capabilities, and turning each into a store id through the factory's shared static helpers.
 */
package com.torronix.scan.plugin.internal.resolution.store;

import java.util.List;

import org.gradle.api.artifacts.component.ComponentSelector;

/**
 * Reads the attributes and capabilities that the requested component selector names.
 */
final class DefaultDependencyConverter implements DependencyConverter {

    @Override
    public List<Long> attributes(ComponentSelector requested, ConfigurationResolutionDataStore store) {
        // The ids are sorted by attribute name, so their order does not depend on how the
        // container iterates.
        return PendingResultFactory.attributeIds(requested.getAttributes(), store);
    }

    @Override
    public List<Long> capabilities(ComponentSelector requested, ConfigurationResolutionDataStore store) {
        return PendingResultFactory.capabilityIds(requested.getRequestedCapabilities(), store);
    }
}

/*
 * Immutable payload of eight lookup tables, each a list passed once to the constructor and exposed
 * as a public final field. Entries are addressed by position, so reordering, removing or merging
 * items in any list would change what existing references resolve to.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentDependency_3_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Component_3_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Variant_2_0;

import java.util.List;

/**
 * The tables of all dependency resolution in the build, which the finished events refer to by
 * index.
 */
public final class ConfigurationResolutionData_2_0 implements EventData {

    public final List<ComponentIdentity> identities;
    public final List<Component_3_0> components;
    public final List<ComponentDependency_3_0> dependencies;
    /**
     * Failures are held as Long values, the same type that other events in this package, such as
     * BuildFinished_1_1 and ConfigurationResolutionFinished_4_0, use for failure ids.
     */
    public final List<Long> failures;
    public final List<ComponentSelectionDescriptor_1_0> selectionDescriptors;
    public final List<Attribute_1_0> attributes;
    public final List<Capability_1_0> capabilities;
    public final List<Variant_2_0> variants;

    /**
     * Takes the eight lists in field order and stores each reference as given. No field is marked
     * nullable, so a table with no entries should be passed as an empty list.
     */
    public ConfigurationResolutionData_2_0(List<ComponentIdentity> identities, List<Component_3_0> components, List<ComponentDependency_3_0> dependencies, List<Long> failures, List<ComponentSelectionDescriptor_1_0> selectionDescriptors, List<Attribute_1_0> attributes, List<Capability_1_0> capabilities, List<Variant_2_0> variants) {
        this.identities = identities;
        this.components = components;
        this.dependencies = dependencies;
        this.failures = failures;
        this.selectionDescriptors = selectionDescriptors;
        this.attributes = attributes;
        this.capabilities = capabilities;
        this.variants = variants;
    }
}

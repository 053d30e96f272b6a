/*
 * Encodes the 2.0 dependency-resolution data as eight counted collections in a fixed order:
 * identities, components, dependencies, failure ids, selection descriptors, attributes,
 * capabilities and variants. Each goes through KryoFields.collection, so every list starts with
 * its size plus one, or 0 for null, and nested int lists use the same scheme. Identities can be
 * one of several types, so they go through identity, which writes a type tag first. Every other
 * element is a flat record written field by field. References between records are written as plain
 * varints and are not checked here.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_2_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.gradle.dependencies.ModuleComponentIdentity_1_2;
import com.torronix.scan.eventmodel.gradle.dependencies.ProjectComponentIdentity_1_3;
import com.torronix.scan.eventmodel.gradle.dependencies.UnknownTypeComponentIdentity_1_2;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes ConfigurationResolutionData 2.0.
 */
final class ConfigurationResolutionData20Serializer implements EventSerializer<ConfigurationResolutionData_2_0> {

    @Override
    public void write(Output output, ConfigurationResolutionData_2_0 data) {
        KryoFields.collection(output, data.identities, ConfigurationResolutionData20Serializer::identity);
        KryoFields.collection(output, data.components, (o, component) -> {
            // The component's identity is a non-null int written positive-optimised, so a negative
            // value would take five bytes.
            o.writeVarInt(component.identity, true);
            KryoFields.ints(o, component.dependencies);
            KryoFields.nullableLong(o, component.repositoryId);
            KryoFields.ints(o, component.selectionReasons);
        });
        KryoFields.collection(output, data.dependencies, (o, dependency) -> {
            // Each of these three may be null, so each gets its own presence flag; for example,
            // requested 4 and to null write true, 4, false.
            KryoFields.nullableInt(o, dependency.requested);
            KryoFields.nullableInt(o, dependency.to);
            KryoFields.nullableInt(o, dependency.attempted);
            KryoFields.ints(o, dependency.attemptedReasons);
            KryoFields.ints(o, dependency.attributes);
            KryoFields.ints(o, dependency.capabilities);
            o.writeBoolean(dependency.constraint);
        });
        KryoFields.longs(output, data.failures);
        KryoFields.collection(output, data.selectionDescriptors, (o, descriptor) -> {
            o.writeString(descriptor.cause);
            o.writeString(descriptor.description);
        });
        KryoFields.collection(output, data.attributes, (o, attribute) -> {
            o.writeString(attribute.name);
            o.writeString(attribute.value);
        });
        KryoFields.collection(output, data.capabilities, (o, capability) -> {
            o.writeString(capability.group);
            o.writeString(capability.name);
            o.writeString(capability.version);
        });
        KryoFields.collection(output, data.variants, (o, variant) -> {
            o.writeString(variant.displayName);
            KryoFields.ints(o, variant.attributes);
            KryoFields.ints(o, variant.capabilities);
        });
    }

    /**
     * Tagged by type: 0 module, 1 project, 2 any other.
     */
    private static void identity(Output output, ComponentIdentity identity) {
        // The tag byte must come before the fields so that a reader knows which layout follows.
        // The three layouts differ in their fields, but each ends with an optional variant int.
        if (identity instanceof ModuleComponentIdentity_1_2) {
            ModuleComponentIdentity_1_2 module = (ModuleComponentIdentity_1_2) identity;
            output.writeByte(0);
            output.writeString(module.group);
            output.writeString(module.module);
            output.writeString(module.version);
            KryoFields.nullableInt(output, module.variant);
        } else if (identity instanceof ProjectComponentIdentity_1_3) {
            ProjectComponentIdentity_1_3 project = (ProjectComponentIdentity_1_3) identity;
            output.writeByte(1);
            output.writeString(project.buildPath);
            output.writeString(project.projectPath);
            KryoFields.nullableInt(output, project.variant);
        } else {
            // Any identity that is neither a module nor a project is cast here, so the list may
            // hold only these three identity types; any other type fails with a
            // ClassCastException.
            UnknownTypeComponentIdentity_1_2 unknown = (UnknownTypeComponentIdentity_1_2) identity;
            output.writeByte(2);
            output.writeString(unknown.displayName);
            output.writeString(unknown.className);
            KryoFields.nullableInt(output, unknown.variant);
        }
    }
}

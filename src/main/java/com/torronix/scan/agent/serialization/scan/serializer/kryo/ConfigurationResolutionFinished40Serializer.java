/*
 * Encodes the 4.0 resolution-finished event as the id, then an optional result guarded by a
 * presence boolean, then the optional failure id.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_4_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ConfigurationResolutionResult_3_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes ConfigurationResolutionFinished 4.0.
 */
final class ConfigurationResolutionFinished40Serializer implements EventSerializer<ConfigurationResolutionFinished_4_0> {

    @Override
    public void write(Output output, ConfigurationResolutionFinished_4_0 data) {
        output.writeVarLong(data.id, true);
        ConfigurationResolutionResult_3_0 result = data.result;
        // A null result writes only false, so none of the five result fields follow it.
        output.writeBoolean(result != null);
        if (result != null) {
            output.writeVarLong(result.rootComponent, true);
            output.writeVarInt(result.rootIdentity, true);
            KryoFields.ints(output, result.components);
            KryoFields.ints(output, result.attributes);
            // Writes a map of varint keys to maps of varint keys to nullable ints. For example,
            // {5={2=null}} writes 2, 5, 2, 2, false, where each 2 written as a map size is the
            // size plus one.
            KryoFields.map(output, result.dependencyFailures, KryoFields::varInt,
                (o, failures) -> KryoFields.map(o, failures, KryoFields::varInt, KryoFields::nullableInt));
        }
        KryoFields.nullableLong(output, data.failureId);
    }
}

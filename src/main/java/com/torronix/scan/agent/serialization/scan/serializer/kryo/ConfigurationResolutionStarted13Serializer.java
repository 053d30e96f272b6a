/*
 * Encodes ConfigurationResolutionStarted 1.3 as a flat run of fields that a reader must take in
 * this order: a positive varlong id, four strings, two flags, the repository id list, an optional
 * script evaluation id and a final flag.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_3;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes ConfigurationResolutionStarted 1.3.
 */
final class ConfigurationResolutionStarted13Serializer implements EventSerializer<ConfigurationResolutionStarted_1_3> {

    @Override
    public void write(Output output, ConfigurationResolutionStarted_1_3 data) {
        output.writeVarLong(data.id, true);
        output.writeString(data.buildPath);
        output.writeString(data.projectPath);
        output.writeString(data.configurationName);
        output.writeString(data.configurationDescription);
        output.writeBoolean(data.visible);
        output.writeBoolean(data.transitive);
        // The list is counted as its size plus one, so a null list writes 0 and an empty one
        // writes 1.
        KryoFields.longs(output, data.repositories);
        KryoFields.nullableLong(output, data.scriptEvaluationId);
        output.writeBoolean(data.scriptBuildOperation);
    }
}

/*
 * Encodes BuildScanUploadSettings 1.0 as one boolean, which Kryo writes as a single byte, so the
 * payload of this event is exactly one byte long.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.BuildScanUploadSettings_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes BuildScanUploadSettings 1.0.
 */
final class BuildScanUploadSettingsSerializer implements EventSerializer<BuildScanUploadSettings_1_0> {

    @Override
    public void write(Output output, BuildScanUploadSettings_1_0 data) {
        output.writeBoolean(data.enabled);
    }
}

/*
 * Encodes the build agent event as three strings followed by the IP address list, which
 * KryoFields.strings counts so that a null list (0) reads differently from an empty one (1).
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.BuildAgent_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes BuildAgent 1.0.
 */
final class BuildAgentSerializer implements EventSerializer<BuildAgent_1_0> {

    @Override
    public void write(Output output, BuildAgent_1_0 data) {
        output.writeString(data.username);
        output.writeString(data.localHostname);
        output.writeString(data.publicHostname);
        KryoFields.strings(output, data.ipAddresses);
    }
}

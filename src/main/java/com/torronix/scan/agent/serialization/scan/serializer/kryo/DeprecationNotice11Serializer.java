/*
 * Encodes DeprecationNotice 1.1 as its positive varlong id followed by five strings in declared
 * order: summary, removal details, type, advice and documentation URL. The fields carry no names
 * or tags, so their order alone tells them apart.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.DeprecationNotice_1_1;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes DeprecationNotice 1.1.
 */
final class DeprecationNotice11Serializer implements EventSerializer<DeprecationNotice_1_1> {

    @Override
    public void write(Output output, DeprecationNotice_1_1 data) {
        output.writeVarLong(data.id, true);
        output.writeString(data.summary);
        output.writeString(data.removalDetails);
        output.writeString(data.type);
        output.writeString(data.advice);
        output.writeString(data.documentationUrl);
    }
}

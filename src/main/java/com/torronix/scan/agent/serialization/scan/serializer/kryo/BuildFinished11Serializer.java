/*
 * Encodes BuildFinished 1.1 as its only field, the optional failure id: a single false flag when
 * it is absent, otherwise true followed by the id as a positive-optimised varlong.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.BuildFinished_1_1;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes BuildFinished 1.1.
 */
final class BuildFinished11Serializer implements EventSerializer<BuildFinished_1_1> {

    @Override
    public void write(Output output, BuildFinished_1_1 data) {
        KryoFields.nullableLong(output, data.failureId);
    }
}

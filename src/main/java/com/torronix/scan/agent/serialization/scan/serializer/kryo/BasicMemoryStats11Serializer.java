/*
 * Encodes version 1.1 of the memory-stats event in a fixed order that a reader must follow: the
 * free, total and max sizes, then the peak snapshots as a counted collection through KryoFields,
 * then the GC time.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.BasicMemoryStats_1_1;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes BasicMemoryStats 1.1.
 */
final class BasicMemoryStats11Serializer implements EventSerializer<BasicMemoryStats_1_1> {

    @Override
    public void write(Output output, BasicMemoryStats_1_1 data) {
        output.writeVarLong(data.free, true);
        output.writeVarLong(data.total, true);
        output.writeVarLong(data.max, true);
        KryoFields.collection(output, data.peakSnapshots, (o, snapshot) -> {
            o.writeString(snapshot.name);
            o.writeBoolean(snapshot.heap);
            o.writeVarLong(snapshot.used, true);
            o.writeVarLong(snapshot.committed, true);
            // Written zigzag rather than positive-optimised, so a negative max such as -1 takes
            // one byte instead of ten.
            o.writeVarLong(snapshot.max, false);
        });
        output.writeVarLong(data.gcTime, true);
    }
}

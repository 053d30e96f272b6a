/*
 * Writes a RemoteTestExecutorsRequested event as two varints optimized for non-negative values:
 * the task id, then the count of compatible executors.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.testdistribution.RemoteTestExecutorsRequested_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes RemoteTestExecutorsRequested 1.0.
 */
final class RemoteTestExecutorsRequestedSerializer implements EventSerializer<RemoteTestExecutorsRequested_1_0> {

    @Override
    public void write(Output output, RemoteTestExecutorsRequested_1_0 data) {
        // With the positive flag set, small non-negative ids take few bytes, while a negative id
        // would take the maximum varint length.
        output.writeVarLong(data.taskId, true);
        output.writeVarInt(data.compatibleExecutors, true);
    }
}

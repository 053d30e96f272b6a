/*
 * Writes a test task's configuration: its task id, then the maximum parallel forks and the
 * fork-every count.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.test.TestTaskConfiguration_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TestTaskConfiguration 1.0.
 */
final class TestTaskConfigurationSerializer implements EventSerializer<TestTaskConfiguration_1_0> {

    @Override
    public void write(Output output, TestTaskConfiguration_1_0 data) {
        output.writeVarLong(data.taskId, true);
        // The counts use Kryo's variable-length int form tuned for non-negative values, so small
        // counts take one byte.
        output.writeVarInt(data.maxParallelForks, true);
        output.writeVarInt(data.forkEvery, true);
    }
}

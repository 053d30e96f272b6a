/*
 * Writes a test executor assignment to Kryo output: task and executor ids, then four strings, in
 * the order a reader must follow.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssigned_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TestExecutorAssigned 1.0.
 */
final class TestExecutorAssignedSerializer implements EventSerializer<TestExecutorAssigned_1_0> {

    @Override
    public void write(Output output, TestExecutorAssigned_1_0 data) {
        // Passing true picks Kryo's variable-length encoding tuned for non-negative values, so
        // small ids take one byte.
        output.writeVarLong(data.taskId, true);
        output.writeVarLong(data.executorId, true);
        output.writeString(data.location);
        output.writeString(data.name);
        output.writeString(data.hostName);
        output.writeString(data.poolName);
    }
}

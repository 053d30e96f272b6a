/*
 * Writes a test executor release as just its task id and executor id.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorReleased_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TestExecutorReleased 1.0.
 */
final class TestExecutorReleasedSerializer implements EventSerializer<TestExecutorReleased_1_0> {

    @Override
    public void write(Output output, TestExecutorReleased_1_0 data) {
        // Both ids use Kryo's variable-length form tuned for small non-negative values; this order
        // is the order on the wire.
        output.writeVarLong(data.taskId, true);
        output.writeVarLong(data.executorId, true);
    }
}

/*
 * Writes a finished test as task id, test id, failed and skipped flags, then its failure id.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.TestFinished_1_1;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TestFinished 1.1.
 */
final class TestFinished11Serializer implements EventSerializer<TestFinished_1_1> {

    @Override
    public void write(Output output, TestFinished_1_1 data) {
        output.writeVarLong(data.taskId, true);
        output.writeVarLong(data.id, true);
        output.writeBoolean(data.failed);
        output.writeBoolean(data.skipped);
        // The failure id goes through a KryoFields helper, not writeVarLong like the ids above,
        // and comes after both flags.
        KryoFields.nullableLong(output, data.failureId);
    }
}

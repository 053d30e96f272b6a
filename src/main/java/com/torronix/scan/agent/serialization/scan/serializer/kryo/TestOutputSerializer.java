/*
 * Writes one chunk of test output: task id, owner id, message text and whether it came from
 * standard error.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.TestOutput_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TestOutput 1.0.
 */
final class TestOutputSerializer implements EventSerializer<TestOutput_1_0> {

    @Override
    public void write(Output output, TestOutput_1_0 data) {
        output.writeVarLong(data.taskId, true);
        output.writeVarLong(data.owner, true);
        output.writeString(data.message);
        // The stream flag comes last, after the message, so a reader must take the string first.
        output.writeBoolean(data.stdErr);
    }
}

/*
 * Writes a TestDiscoveryStarted event as the task id alone, as a single varint.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryStarted_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TestDiscoveryStarted 1.0.
 */
final class TestDiscoveryStartedSerializer implements EventSerializer<TestDiscoveryStarted_1_0> {

    @Override
    public void write(Output output, TestDiscoveryStarted_1_0 data) {
        // Task id 5 takes one byte; no event type tag is written here, so a reader must learn from
        // elsewhere which event these bytes belong to.
        output.writeVarLong(data.taskId, true);
    }
}

/*
 * Writes a TaskRegistrationSummary event as its task count alone.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.TaskRegistrationSummary_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes TaskRegistrationSummary 1.0.
 */
final class TaskRegistrationSummarySerializer implements EventSerializer<TaskRegistrationSummary_1_0> {

    @Override
    public void write(Output output, TaskRegistrationSummary_1_0 data) {
        // Optimized for non-negative values: a count of 100 fits in one byte and 300 needs two,
        // since each byte carries seven bits of the value.
        output.writeVarInt(data.taskCount, true);
    }
}

/*
 * Encodes DeprecatedUsageTraceData 1.1 as a collection of traces, each of which is itself a
 * counted int list, followed by the stack frames.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes DeprecatedUsageTraceData 1.1.
 */
final class DeprecatedUsageTraceData11Serializer implements EventSerializer<DeprecatedUsageTraceData_1_1> {

    @Override
    public void write(Output output, DeprecatedUsageTraceData_1_1 data) {
        KryoFields.collection(output, data.traces, KryoFields::ints);
        KryoFields.collection(output, data.frames, (o, frame) -> {
            o.writeString(frame.getClassName());
            o.writeString(frame.getMethodName());
            o.writeString(frame.getFileName());
            // Zigzag encoding keeps negative line numbers to one byte; StackTraceElement uses such
            // values for unknown (-1) and native (-2) frames.
            o.writeVarInt(frame.getLineNumber(), false);
        });
    }
}

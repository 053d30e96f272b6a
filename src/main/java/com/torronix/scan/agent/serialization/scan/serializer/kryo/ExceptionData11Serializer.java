/*
 * Encodes ExceptionData 1.1 as its stack-trace strings, counted by KryoFields.strings. For
 * example, two traces write 3 followed by both strings, and a null list writes only 0.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.ExceptionData_1_1;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes ExceptionData 1.1.
 */
final class ExceptionData11Serializer implements EventSerializer<ExceptionData_1_1> {

    @Override
    public void write(Output output, ExceptionData_1_1 data) {
        KryoFields.strings(output, data.stackTraces);
    }
}

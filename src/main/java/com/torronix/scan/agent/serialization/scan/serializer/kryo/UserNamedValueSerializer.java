/*
 * Writes a user named value as its name string followed by its value string.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.UserNamedValue_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes UserNamedValue 1.0.
 */
final class UserNamedValueSerializer implements EventSerializer<UserNamedValue_1_0> {

    @Override
    public void write(Output output, UserNamedValue_1_0 data) {
        // Kryo's writeString also accepts null, which a reader gets back as null.
        output.writeString(data.name);
        output.writeString(data.value);
    }
}

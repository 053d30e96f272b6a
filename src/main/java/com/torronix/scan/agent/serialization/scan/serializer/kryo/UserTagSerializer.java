/*
 * Writes a user tag as a single Kryo string.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.UserTag_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes UserTag 1.0.
 */
final class UserTagSerializer implements EventSerializer<UserTag_1_0> {

    @Override
    public void write(Output output, UserTag_1_0 data) {
        // The tag is the only field, so the record is just this one string.
        output.writeString(data.tag);
    }
}

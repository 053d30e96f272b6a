/*
 * Writes a user link as its name followed by its URL, both as Kryo strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.gradle.UserLink_1_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes UserLink 1.0.
 */
final class UserLinkSerializer implements EventSerializer<UserLink_1_0> {

    @Override
    public void write(Output output, UserLink_1_0 data) {
        // Name precedes URL; swapping the two lines would swap the fields for any reader.
        output.writeString(data.name);
        output.writeString(data.url);
    }
}

package com.torronix.scan.agent.serialization.scan.serializer;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes the fields of one version of one event type, in the order its data class declares them.
 */
public interface EventSerializer<T extends EventData> {

    /**
     * Changing field order or encoding changes the format of that version.
     */
    void write(Output output, T data);
}

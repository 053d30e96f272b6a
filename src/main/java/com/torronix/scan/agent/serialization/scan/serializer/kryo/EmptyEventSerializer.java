package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * The serializer of event types whose data has no fields: it writes nothing.
 */
abstract class EmptyEventSerializer implements EventSerializer<EventData> {

    /**
     * Writing no bytes means the reader consumes nothing for these types; a type that gains fields
     * needs its own serializer instead.
     */
    @Override
    public void write(Output output, EventData data) {
    }
}

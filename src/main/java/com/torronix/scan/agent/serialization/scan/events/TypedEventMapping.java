package com.torronix.scan.agent.serialization.scan.events;

import com.torronix.scan.eventmodel.EventData;

/**
 * Ties one versioned event data class to the descriptor of its type, which
 * {@link EventTypeRegistry#register} sets.
 */
public interface TypedEventMapping<K extends Enum<K> & EventKind> {

    /**
     * Set by EventTypeRegistry.register; read it only after that has run.
     */
    EventTypeRegistry<K> getDescriptor();

    void setDescriptor(EventTypeRegistry<K> descriptor);

    Class<? extends EventData> getEventDataClass();
}

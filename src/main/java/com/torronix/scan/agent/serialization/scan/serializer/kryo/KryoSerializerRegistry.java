package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.eventmodel.EventData;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Holds one serializer for each constant of an event type enum, as the subclass registers them;
 * a constant registered twice or not at all fails the construction.
 */
public abstract class KryoSerializerRegistry<M extends Enum<M>> {

    private final Map<M, EventSerializer<?>> serializers;

    protected KryoSerializerRegistry(Class<M> keyType) {
        Map<M, EventSerializer<?>> serializers = new EnumMap<>(keyType);
        // Registration runs inside this superclass constructor, before the subclass's own fields
        // are assigned, so registerSerializers must not depend on them.
        registerSerializers((key, serializer) -> {
            if (serializers.put(key, serializer) != null) {
                throw new IllegalStateException("Serializer registered twice for " + key);
            }
        });
        // Checking every constant here makes a missing registration fail when the registry is
        // built, not when that event is first written.
        for (M key : keyType.getEnumConstants()) {
            if (!serializers.containsKey(key)) {
                throw new IllegalStateException("No serializer registered for " + key);
            }
        }
        this.serializers = serializers;
    }

    protected abstract void registerSerializers(BiConsumer<M, EventSerializer<?>> callback);

    /**
     * The serializer of the given event type; T must be that type's data class.
     */
    @SuppressWarnings("unchecked")
    public <T extends EventData> EventSerializer<T> serializerFor(M key) {
        // The cast is unchecked; a wrong T only shows up as a ClassCastException once write is
        // called.
        return (EventSerializer<T>) serializers.get(key);
    }
}

/*
 * Checks that the Gradle serializer registry gives every event type a serializer object of its
 * own. It also checks that a registry refuses a type that is registered twice or left out.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.events.EventType2;
import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KryoEventDataSerializerRegistryGradleTest {

    @Test
    void everyEventTypeHasASerializerOfItsOwn() {
        KryoEventDataSerializerRegistryGradle registry = new KryoEventDataSerializerRegistryGradle();
        // An identity set counts equal but distinct serializer objects separately, so the add
        // fails only when the same instance is shared.
        Set<EventSerializer<?>> serializers = Collections.newSetFromMap(new IdentityHashMap<>());
        for (EventType2 type : EventType2.values()) {
            // The type name is the failure message and points at the type whose serializer
            // repeats.
            assertTrue(serializers.add(registry.serializerFor(type)), type.name());
        }
        assertEquals(EventType2.values().length, serializers.size());
    }

    @Test
    void refusesAnEventTypeRegisteredTwiceOrNotAtAll() {
        EventSerializer<?> serializer = (output, data) -> { };
        // Registering every type and then BUILD_STARTED_1_0 again fails while the registry is
        // being constructed, since nothing else is called here.
        IllegalStateException twice = assertThrows(IllegalStateException.class, () -> registry(callback -> {
            for (EventType2 type : EventType2.values()) {
                callback.accept(type, serializer);
            }
            callback.accept(EventType2.BUILD_STARTED_1_0, serializer);
        }));
        assertEquals("Serializer registered twice for BUILD_STARTED_1_0", twice.getMessage());
        // Leaving out RESOURCE_USAGE_1_0 fails in the same way, and the message names the missing
        // type.
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> registry(callback -> {
            for (EventType2 type : EventType2.values()) {
                if (type != EventType2.RESOURCE_USAGE_1_0) {
                    callback.accept(type, serializer);
                }
            }
        }));
        assertEquals("No serializer registered for RESOURCE_USAGE_1_0", missing.getMessage());
    }

    /**
     * Builds an anonymous registry whose registerSerializers hands the callback to the given code,
     * so each test can register any set of types.
     */
    private static KryoSerializerRegistry<EventType2> registry(Consumer<BiConsumer<EventType2, EventSerializer<?>>> registrations) {
        return new KryoSerializerRegistry<EventType2>(EventType2.class) {
            @Override
            protected void registerSerializers(BiConsumer<EventType2, EventSerializer<?>> callback) {
                registrations.accept(callback);
            }
        };
    }
}

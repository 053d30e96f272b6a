/*
 * Checks that each EventType2 constant's data class is named after its descriptor as
 * kind_major_minor, and that looking up the data class returns that same constant.
 */
package com.torronix.scan.agent.serialization.scan.events;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class EventType2Test {

    @Test
    void everyConstantHasTheDescriptorThatItsDataClassNames() {
        for (EventType2 type : EventType2.values()) {
            EventTypeRegistry<EventType> descriptor = type.getDescriptor();
            // A class named X_2_1 needs kind X, major 2 and minor 1.
            assertEquals(type.getEventDataClass().getSimpleName(), descriptor.kind.getName() + "_" + descriptor.major + "_" + descriptor.minor);
            assertSame(type, EventType2.forEventClass(type.getEventDataClass()));
        }
    }
}

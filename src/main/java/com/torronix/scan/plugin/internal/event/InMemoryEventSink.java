package com.torronix.scan.plugin.internal.event;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.buildevents.BuildEventsPayload;
import com.torronix.scan.plugin.internal.events.EventCommitter;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the events of a build in memory, in the order they are appended or reserved, until the
 * end of the build turns them into the payload. A reserved place that is never committed is left
 * out.
 */
public final class InMemoryEventSink implements EventSink {

    private final List<Map.Entry<Timestamp, EventData>> events = new ArrayList<>();

    @Override
    public synchronized void append(Timestamp timestamp, EventData data) {
        // Immutable, unlike a reserved place.
        events.add(new AbstractMap.SimpleImmutableEntry<>(timestamp, data));
    }

    @Override
    public synchronized EventCommitter startEvent(Timestamp timestamp) {
        // Holds null until committed.
        Map.Entry<Timestamp, EventData> slot = new AbstractMap.SimpleEntry<>(timestamp, null);
        events.add(slot);
        return data -> {
            // The commit may come from another thread; the sink's lock makes it visible to
            // toPayload.
            synchronized (this) {
                slot.setValue(data);
            }
        };
    }

    public synchronized BuildEventsPayload toPayload() {
        return BuildEventsPayload.of(events);
    }
}

package com.torronix.scan.plugin.internal.events;

import com.torronix.scan.eventmodel.EventData;

/**
 * Fills the place that {@code EventSink.startEvent} reserved when an operation started, once the
 * operation has ended and its event data is known; the event keeps its start time and place.
 */
@FunctionalInterface
public interface EventCommitter {

    /**
     * In the in-memory sink a second commit replaces the first.
     */
    void commit(EventData data);
}

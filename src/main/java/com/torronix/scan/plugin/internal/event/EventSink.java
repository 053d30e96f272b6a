package com.torronix.scan.plugin.internal.event;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.events.EventCommitter;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import javax.annotation.Nullable;

/**
 * Where capture code records build scan events, each with the time it happened; the events keep
 * the order in which they are appended.
 */
public interface EventSink {

    /**
     * Events are kept in call order, even when the timestamps are not increasing.
     */
    void append(Timestamp timestamp, EventData data);

    /**
     * Reserves the event's place now, when its operation starts; the committer fills it when the
     * operation ends.
     */
    EventCommitter startEvent(Timestamp timestamp);

    /**
     * Appends the event unless it is null, for stores that may have nothing to report.
     */
    default void appendIfPresent(Timestamp timestamp, @Nullable EventData data) {
        if (data != null) {
            append(timestamp, data);
        }
    }
}

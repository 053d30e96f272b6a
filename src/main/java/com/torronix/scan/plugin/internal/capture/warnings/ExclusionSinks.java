/*
 * Builds the two ends of the custom data chain: viaWorker passes each call on to a worker, and
 * forEventSink wraps an event-writing sink in an ExclusionFilter with a recorder. The two compose,
 * since a sink from forEventSink can be the delegate of viaWorker.
 */
package com.torronix.scan.plugin.internal.capture.warnings;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.warnings.ExclusionFilter;
import com.torronix.scan.plugin.internal.warnings.ExclusionRecorder;
import com.torronix.scan.plugin.internal.warnings.ExclusionSink;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.function.Function;

/**
 * The chain that custom data takes to the build scan: through the worker, past the rules, into events.
 */
public final class ExclusionSinks {

    /**
     * Never instantiated; only the static factories are used.
     */
    private ExclusionSinks() {
    }

    /**
     * Hands each entry to the worker, so the caller's thread does not wait for the rules.
     */
    public static ExclusionSink viaWorker(Worker worker, ExclusionSink delegate) {
        // Each method only schedules the delegate call; the timestamp and entry are captured when
        // the call is made, so the delegate keeps the caller's time even when the worker runs the
        // call later.
        return new ExclusionSink() {
            @Override
            public void addTag(Timestamp timestamp, CustomTag tag) {
                worker.execute(() -> delegate.addTag(timestamp, tag));
            }

            @Override
            public void addValue(Timestamp timestamp, CustomValue value) {
                worker.execute(() -> delegate.addValue(timestamp, value));
            }

            @Override
            public void addLink(Timestamp timestamp, CustomLink link) {
                worker.execute(() -> delegate.addLink(timestamp, link));
            }
        };
    }

    /**
     * Entries that pass the rules become events; the others go to the recorder.
     */
    public static ExclusionSink forEventSink(EventSink eventSink, ExclusionRecorder recorder,
                                             Function<? super CustomTag, ? extends EventData> tagEvent,
                                             Function<? super CustomValue, ? extends EventData> valueEvent,
                                             Function<? super CustomLink, ? extends EventData> linkEvent) {
        // The anonymous sink is the inner end, reached only through the ExclusionFilter: each
        // method turns the entry into event data with its own function and appends it under the
        // entry's timestamp.
        return new ExclusionFilter(new ExclusionSink() {
            @Override
            public void addTag(Timestamp timestamp, CustomTag tag) {
                eventSink.append(timestamp, tagEvent.apply(tag));
            }

            @Override
            public void addValue(Timestamp timestamp, CustomValue value) {
                eventSink.append(timestamp, valueEvent.apply(value));
            }

            @Override
            public void addLink(Timestamp timestamp, CustomLink link) {
                // Links use linkEvent, just as tags use tagEvent and values use valueEvent, so the
                // caller picks each kind's event type.
                eventSink.append(timestamp, linkEvent.apply(link));
            }
        }, recorder);
    }
}

package com.torronix.scan.plugin.internal.capture.testselection;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionFinished_1_1;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionStarted_1_1;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.Optional;

/**
 * Records the predictive test selection of test tasks in the build scan: its start, in a mode, and
 * its outcome. The selection events of the event model carry no data yet, so only when each
 * happened is written.
 */
public final class PredictiveTestSelectionDataStore {

    private final EventSink eventSink;

    public PredictiveTestSelectionDataStore(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public void recordSelectionMode(Timestamp timestamp, TaskKey taskKey, PredictiveTestSelectionService.SelectionMode selectionMode) {
        // Only the time is written; the task key and mode are not in the event.
        eventSink.append(timestamp, new TestSelectionStarted_1_1());
    }

    public void recordSelectionOutcome(Timestamp timestamp, TaskKey taskKey, Either<SelectionResult, SelectionFailure> outcome,
                                       Optional<PredictiveTestSelectionService.SelectionProfile> selectionProfile) {
        // Written the same way for a result or a failure; the outcome and the profile are not in
        // the event.
        eventSink.append(timestamp, new TestSelectionFinished_1_1());
    }
}

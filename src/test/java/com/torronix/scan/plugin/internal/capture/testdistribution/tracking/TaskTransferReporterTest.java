/*
 * Drives the transfer reporter through input and output file transfers and records the simple
 * class name of each event it appends. startEvent throws, so this run has to get by with append
 * alone.
 */
package com.torronix.scan.plugin.internal.capture.testdistribution.tracking;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.EventCommitter;
import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TaskTransferReporterTest {

    private final List<String> events = new ArrayList<>();
    private final Timestamp now = new Clock().now();
    private final TaskTransferReporter reporter = new TaskTransferReporter(new EventSink() {
        @Override
        public void append(Timestamp timestamp, EventData data) {
            events.add(data.getClass().getSimpleName());
        }

        @Override
        public EventCommitter startEvent(Timestamp timestamp) {
            throw new UnsupportedOperationException();
        }
    }, null, 1);

    @Test
    void aBatchLastsUntilNoneOfItsTransfersRunsOrItsExecutorIsReleased() {
        // a and b overlap, so they share one input batch, which ends when b, the last one still
        // running, finishes.
        reporter.inputFileTransferStarted(Path.of("a"), now);
        reporter.inputFileTransferStarted(Path.of("b"), now);
        reporter.inputFileTransferFinished(Path.of("a"), now, 1);
        reporter.inputFileTransferFinished(Path.of("b"), now, 1);
        // c and d carry 7 and 8, and each opens its own output batch.
        reporter.outputFileTransferStarted(Path.of("c"), now, 7);
        reporter.outputFileTransferStarted(Path.of("d"), now, 8);
        // Finishing d closes its batch. c never finishes, and releasing executor 7 closes the
        // other batch, which makes six events in all.
        reporter.outputFileTransferFinished(Path.of("d"), now, 1, 8);
        reporter.executorReleased(now, 7);

        assertEquals(List.of("TestInputFileTransferBatchStarted_1_0", "TestInputFileTransferBatchFinished_1_0", "TestOutputFileTransferBatchStarted_1_0",
            "TestOutputFileTransferBatchStarted_1_0", "TestOutputFileTransferBatchFinished_1_0", "TestOutputFileTransferBatchFinished_1_0"), events);
    }
}

package com.torronix.scan.plugin.internal.capture.testdistribution.tracking;

import com.torronix.scan.eventmodel.gradle.testdistribution.TestInputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestInputFileTransferBatchStarted_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestOutputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestOutputFileTransferBatchStarted_1_0;
import com.torronix.scan.plugin.internal.capture.file.FileRefFactory;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.distribution.FileTransferEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Records the file transfers of a test task in batches: the uploads of its input files, and per
 * executor the downloads of its output files, each batch from its first transfer until none of its
 * transfers is running, or its executor is released. The batch events of the event model carry no
 * data, so neither the files nor the task are written.
 */
public final class TaskTransferReporter implements FileTransferEventSink {

    private final EventSink eventSink;
    /**
     * Input transfers running now; a batch is open exactly while this set is not empty.
     */
    private final Set<Path> inputs = new HashSet<>();
    private final Map<Long, Set<Path>> outputs = new HashMap<>();

    public TaskTransferReporter(EventSink eventSink, FileRefFactory fileRefFactory, long taskId) {
        this.eventSink = eventSink;
    }

    @Override
    public void inputFileTransferStarted(Path file, Timestamp timestamp) {
        // The check comes before the add, so only the first transfer of a batch writes the start
        // event, and a new batch can open after one has finished.
        if (inputs.isEmpty()) {
            eventSink.append(timestamp, new TestInputFileTransferBatchStarted_1_0());
        }
        inputs.add(file);
    }

    @Override
    public void inputFileTransferFinished(Path file, Timestamp timestamp, long size) {
        // Only a finish that empties the set writes an event. A file that is unknown or already
        // finished writes nothing, and starting the same file twice counts once.
        if (inputs.remove(file) && inputs.isEmpty()) {
            eventSink.append(timestamp, new TestInputFileTransferBatchFinished_1_0());
        }
    }

    @Override
    public void outputFileTransferStarted(Path file, Timestamp timestamp, long executorId) {
        // Each executor has its own set, so output batches open and close per executor.
        Set<Path> files = outputs.computeIfAbsent(executorId, id -> new HashSet<>());
        if (files.isEmpty()) {
            eventSink.append(timestamp, new TestOutputFileTransferBatchStarted_1_0());
        }
        files.add(file);
    }

    @Override
    public void outputFileTransferFinished(Path file, Timestamp timestamp, long size, long executorId) {
        // The fresh default set is not stored, so a finish for an executor with no transfers
        // writes nothing and adds no entry.
        Set<Path> files = outputs.getOrDefault(executorId, new HashSet<>());
        if (files.remove(file) && files.isEmpty()) {
            eventSink.append(timestamp, new TestOutputFileTransferBatchFinished_1_0());
        }
    }

    @Override
    public void executorReleased(Timestamp timestamp, long executorId) {
        // Release closes an open batch at the release time. A later finish for that executor
        // writes nothing, and a later start opens a new batch.
        Set<Path> files = outputs.remove(executorId);
        if (files != null && !files.isEmpty()) {
            eventSink.append(timestamp, new TestOutputFileTransferBatchFinished_1_0());
        }
    }

    /**
     * Batches still running at the end of the task have no time of their end, so they stay open.
     */
    @Override
    public void finish() {
    }
}

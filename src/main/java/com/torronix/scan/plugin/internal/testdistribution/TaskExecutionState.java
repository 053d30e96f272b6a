package com.torronix.scan.plugin.internal.testdistribution;

import com.torronix.scan.plugin.internal.capture.testdistribution.tracking.TaskTransferReporter;
import com.torronix.scan.plugin.internal.events.distribution.ExecutorAssignments;
import com.torronix.scan.plugin.internal.events.distribution.FileTransferEventSink;

/**
 * What the build scan keeps of one test task while test acceleration runs it: where its test
 * classes may run, why tests ran on their executors, and its file transfers.
 */
final class TaskExecutionState {

    /**
     * Each task gets its own resolver, created together with its state.
     */
    private final ExecutorRestrictionResolver restrictionResolver = new ExecutorRestrictionResolver();
    private final ExecutorAssignments assignments;
    private final FileTransferEventSink transferSink;

    /**
     * The given reporter is what the task's file transfers are sent to.
     */
    TaskExecutionState(ExecutorAssignments assignments, TaskTransferReporter transferSink) {
        this.assignments = assignments;
        this.transferSink = transferSink;
    }

    ExecutorRestrictionResolver restrictionResolver() {
        return restrictionResolver;
    }

    ExecutorAssignments assignments() {
        return assignments;
    }

    FileTransferEventSink transferSink() {
        return transferSink;
    }
}

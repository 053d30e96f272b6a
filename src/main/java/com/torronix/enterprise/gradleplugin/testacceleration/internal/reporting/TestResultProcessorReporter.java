/*
 * Passes started, completed and output events unchanged to Gradle's TestResultProcessor.
 * reportFailure is left to subclasses, and create always returns the FailureReportingProcessor
 * subclass.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting;

import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestResultProcessor;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.tasks.testing.TestOutputEvent;

/**
 * Reports test events to Gradle's test result processor of the task; how failures are reported
 * depends on the processor.
 */
public abstract class TestResultProcessorReporter implements TestReporter {

    private final TestResultProcessor processor;

    protected TestResultProcessorReporter(TestResultProcessor processor) {
        this.processor = processor;
    }

    /**
     * Callers get the TestReporter interface, not the subclass.
     */
    public static TestReporter create(TestResultProcessor processor) {
        return new FailureReportingProcessor(processor);
    }

    @Override
    public void reportStarted(TestDescriptorInternal descriptor, TestStartEvent event) {
        processor.started(descriptor, event);
    }

    @Override
    public void reportCompleted(Object testId, TestCompleteEvent event) {
        processor.completed(testId, event);
    }

    @Override
    public void reportOutput(Object testId, TestOutputEvent event) {
        processor.output(testId, event);
    }
}

/*
 * Receives a task's test events: a test's start with its descriptor, then its completion, failures
 * and output, each keyed by the test's id.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;

import org.gradle.api.internal.tasks.testing.TestCompleteEvent;
import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;
import org.gradle.api.internal.tasks.testing.TestStartEvent;
import org.gradle.api.tasks.testing.TestOutputEvent;

/**
 * Where the test events of a task go.
 */
public interface TestReporter {

    void reportStarted(TestDescriptorInternal descriptor, TestStartEvent event);

    void reportCompleted(Object testId, TestCompleteEvent event);

    void reportFailure(Object testId, TestFailure failure);

    void reportOutput(Object testId, TestOutputEvent event);
}

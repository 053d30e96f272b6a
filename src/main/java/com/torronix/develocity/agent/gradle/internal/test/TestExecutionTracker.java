package com.torronix.develocity.agent.gradle.internal.test;

/**
 * Receives the start of the test tasks of a build, for its build scan.
 */
@FunctionalInterface
public interface TestExecutionTracker {

    /**
     * Receives the task's fork settings along with its paths and id.
     */
    void testTaskStarted(String buildPath, String taskPath, long taskId, int maxParallelForks, int forkEvery);
}

/*
 * Value key for a task's tests: a root project name plus a task path. equals and hashCode use both
 * fields, and toString joins them with a colon.
 */
package com.torronix.enterprise.testacceleration.client.model;

import java.util.Objects;

/**
 * Identifies the tests of a task: the root project name and the task path.
 */
public final class TestTargetIdentifier {

    private final String rootProjectName;
    private final String taskPath;

    private TestTargetIdentifier(String rootProjectName, String taskPath) {
        this.rootProjectName = rootProjectName;
        this.taskPath = taskPath;
    }

    public static TestTargetIdentifier create(String rootProjectName, String taskPath) {
        return new TestTargetIdentifier(rootProjectName, taskPath);
    }

    public String getTaskPath() {
        return taskPath;
    }

    @Override
    public boolean equals(Object o) {
        // Both fields are dereferenced here, so instances are expected to hold non-null values.
        return o instanceof TestTargetIdentifier && ((TestTargetIdentifier) o).rootProjectName.equals(rootProjectName) && ((TestTargetIdentifier) o).taskPath.equals(taskPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rootProjectName, taskPath);
    }

    @Override
    public String toString() {
        // For example, root project "app" and task path ":test" print as "app::test".
        return rootProjectName + ":" + taskPath;
    }
}

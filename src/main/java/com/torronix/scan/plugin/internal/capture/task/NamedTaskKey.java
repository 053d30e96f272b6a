package com.torronix.scan.plugin.internal.capture.task;

import java.util.Objects;

/**
 * A task named by its build's path, its path in that build and Gradle's id of it.
 */
public final class NamedTaskKey implements TaskKey {

    private final String buildPath;
    private final String taskPath;
    private final long taskId;

    private NamedTaskKey(String buildPath, String taskPath, long taskId) {
        this.buildPath = buildPath;
        this.taskPath = taskPath;
        this.taskId = taskId;
    }

    public static NamedTaskKey of(String buildPath, String taskPath, long taskId) {
        return new NamedTaskKey(buildPath, taskPath, taskId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NamedTaskKey)) {
            return false;
        }
        NamedTaskKey that = (NamedTaskKey) o;
        return taskId == that.taskId && buildPath.equals(that.buildPath) && taskPath.equals(that.taskPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildPath, taskPath, taskId);
    }
}

package com.torronix.scan.plugin.internal.capture.task;

import java.util.Objects;

import javax.annotation.Nullable;

import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.tasks.testing.Test;

/**
 * A task named by its build's path, its path in that build and Gradle's id of it.
 */
public final class NamedTaskKey implements TaskKey {

    private final String buildPath;
    private final String taskPath;
    private final long taskId;
    /**
     * Null for keys made from the three-part factory, so isSupportedTestTask is false for them.
     */
    @Nullable
    private final Class<?> taskType;

    private NamedTaskKey(String buildPath, String taskPath, long taskId, @Nullable Class<?> taskType) {
        this.buildPath = buildPath;
        this.taskPath = taskPath;
        this.taskId = taskId;
        this.taskType = taskType;
    }

    public static NamedTaskKey of(String buildPath, String taskPath, long taskId) {
        return new NamedTaskKey(buildPath, taskPath, taskId, null);
    }

    public static NamedTaskKey of(TaskIdentity<?> identity) {
        return new NamedTaskKey(identity.getBuildPath(), identity.getTaskPath(), identity.getId(), identity.getTaskType());
    }

    public String taskPath() {
        return taskPath;
    }

    /**
     * The task's path, after its build's path in a nested build.
     */
    public String displayName() {
        // ":" is the root build. For example, build ":inc" and task ":app:test" give
        // ":inc:app:test"; in the root build the result is ":app:test".
        return buildPath.equals(":") ? taskPath : buildPath + taskPath;
    }

    /**
     * Test tasks of Gradle's own type; subtypes may run their tests otherwise.
     */
    public boolean isSupportedTestTask() {
        // An exact class match, so a null type or any subclass gives false.
        return taskType == Test.class;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NamedTaskKey)) {
            return false;
        }
        NamedTaskKey that = (NamedTaskKey) o;
        // taskType is left out of equals and hashCode, so keys from the two factories with the
        // same three parts are equal.
        return taskId == that.taskId && buildPath.equals(that.buildPath) && taskPath.equals(that.taskPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildPath, taskPath, taskId);
    }
}

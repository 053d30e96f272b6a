package com.torronix.scan.plugin.internal.task.key;

import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.tasks.testing.Test;

/**
 * A task by its path, as requests and build scan records name it.
 */
public final class NamedTaskKey {

    private final TaskIdentity<?> identity;

    private NamedTaskKey(TaskIdentity<?> identity) {
        this.identity = identity;
    }

    public static NamedTaskKey of(TaskIdentity<?> identity) {
        return new NamedTaskKey(identity);
    }

    public String getTaskPath() {
        return identity.getTaskPath();
    }

    /**
     * Test tasks of Gradle's own type; subtypes may run their tests otherwise.
     */
    public boolean isSupportedTestTask() {
        return identity.getTaskType() == Test.class;
    }
}

/*
 * Describes the start of a test or suite as EventData, linking it to a task id, its own id and an
 * optional parent id that is null when there is none. Besides names and display names, it carries
 * an optional executor restriction, executor id and assignment reason. The constructor only
 * assigns each argument to its final field.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.gradle.testdistribution.ExecutorRestriction_1;

import javax.annotation.Nullable;

/**
 * The start of a test or test suite of a task, with where it may run and why it ran where it did.
 */
public final class TestStarted_1_3 implements EventData {

    public final long taskId;
    public final long id;
    /**
     * Boxed Long so that null can mean no parent; compare values with equals, not ==, since boxed
     * Longs outside the small cached range are distinct objects.
     */
    @Nullable
    public final Long parent;
    public final String name;
    @Nullable
    public final String className;
    public final boolean suite;
    @Nullable
    public final String displayName;
    @Nullable
    public final String classDisplayName;
    @Nullable
    public final ExecutorRestriction_1 executorRestriction;
    @Nullable
    public final Long executorId;
    @Nullable
    public final TestExecutorAssignmentReason_1 assignmentReason;

    public TestStarted_1_3(long taskId, long id, @Nullable Long parent, String name, @Nullable String className, boolean suite, @Nullable String displayName, @Nullable String classDisplayName, @Nullable ExecutorRestriction_1 executorRestriction, @Nullable Long executorId, @Nullable TestExecutorAssignmentReason_1 assignmentReason) {
        this.taskId = taskId;
        this.id = id;
        this.parent = parent;
        this.name = name;
        this.className = className;
        this.suite = suite;
        this.displayName = displayName;
        this.classDisplayName = classDisplayName;
        this.executorRestriction = executorRestriction;
        this.executorId = executorId;
        this.assignmentReason = assignmentReason;
    }
}

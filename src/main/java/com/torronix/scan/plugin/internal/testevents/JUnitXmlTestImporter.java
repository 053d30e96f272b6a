/*
 * Turns JUnit XML report imports into test events for the build's event stream. Two
 * build-operation listeners share one map of task start times. The task-execution start listener
 * fills the map. The JUnitXmlImportDetails progress listener reads it to anchor the parsed reports
 * to the start of the reference task. The reference task's start must therefore be seen before its
 * import progress arrives; if it is not, the import is logged as an error and skipped. A nested
 * listener writes each parsed test callback to the event sink, stamped with the interned task id.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.develocity.agent.gradle.internal.test.JUnitXmlImportDetails;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.features.VersionFeatures;
import com.torronix.junit.xml.streaming.parser.JUnitXmlEventListener;
import com.torronix.junit.xml.streaming.parser.JUnitXmlParser;
import com.torronix.scan.eventmodel.gradle.TestFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TestOutput_1_0;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_3;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.gradle.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.task.NamedTaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.interning.OperationScope;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JUnitXmlTestImporter {

    private static final Logger logger = LoggerFactory.getLogger(JUnitXmlTestImporter.class);

    /**
     * Start times are recorded only through the listener registered here, so a task that started
     * before this call has no entry, and its import is refused.
     */
    public static void registerXmlImportListener(EventSink eventSink,
                                                 BuildOperationRegistry operations,
                                                 ExceptionDataStore exceptionDataStore,
                                                 OperationScope<? super TaskKey> taskIds,
                                                 BuildAgentVersion gradleVersion) {
        // The map is shared by the two listeners, and a concurrent map lets both callbacks touch
        // it without extra locking. Within this code, entries are added and never removed.
        Map<NamedTaskKey, Timestamp> taskStartTimes = new ConcurrentHashMap<>();

        // Keys are built from the build path, task path and task id reported by the execution
        // details.
        operations.forType(ExecuteTaskBuildOperationType.class).onStart((context, details) -> {
            Timestamp startTime = context.getStartTime();
            taskStartTimes.put(NamedTaskKey.of(details.getBuildPath(), details.getTaskPath(), details.getTaskId()), startTime);
        });

        operations.progress().on(JUnitXmlImportDetails.class, (context, operationId, timestamp, details) -> {
            // A lookup hits only if the resolved build path, task path and id equal the values
            // recorded when that task started.
            NamedTaskKey taskKey = createTaskKey(details.getReferenceTask(), gradleVersion);
            try {
                // The interned id goes on every emitted event. It is fetched before the start-time
                // check, so the key is interned even when the import is refused.
                long taskId = taskIds.idOf(taskKey);
                Timestamp taskStartTime = taskStartTimes.get(taskKey);
                if (taskStartTime == null) {
                    logger.error("The JUnit XML import task cannot be invoked directly, please execute the respective test task instead.");
                } else {
                    JUnitXmlEventListener eventHandler = new JUnitXmlEventHandler(eventSink, taskId);
                    // The parser receives the task start time, and it maps each failure to an id
                    // through the exception store.
                    JUnitXmlParser.parse(details.getReports(), details.getOptions(), taskStartTime, eventHandler, exceptionDataStore::idOf);
                }
            } catch (Exception exception) {
                logger.error("There was an error while importing the JUnit XML", exception);
            }
        });
    }

    /**
     * The task id is taken as is; only the two paths depend on the Gradle version.
     */
    private static NamedTaskKey createTaskKey(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        return NamedTaskKey.of(resolveBuildPath(referenceTask, gradleVersion), resolveTaskPath(referenceTask, gradleVersion), referenceTask.getId());
    }

    // Older Gradle versions only expose the build path through the field.
    private static String resolveBuildPath(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        if (gradleVersion.isAtLeast(VersionFeatures.TASK_IDENTITY_BUILD_PATH)) {
            return referenceTask.getBuildPath();
        } else {
            return referenceTask.buildPath.getPath();
        }
    }

    /**
     * Uses the same version switch as the build path. Older versions fall back to reading the
     * projectPath field.
     */
    private static String resolveTaskPath(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        if (gradleVersion.isAtLeast(VersionFeatures.TASK_IDENTITY_TASK_PATH)) {
            return referenceTask.getTaskPath();
        } else {
            return referenceTask.projectPath.getPath();
        }
    }

    /**
     * Forwards parser callbacks as events of a single task. A new instance is made per import, so
     * the task id stays fixed for its lifetime.
     */
    private static class JUnitXmlEventHandler implements JUnitXmlEventListener {

        private final EventSink eventSink;
        private final long taskId;

        JUnitXmlEventHandler(EventSink eventSink, long taskId) {
            this.eventSink = eventSink;
            this.taskId = taskId;
        }

        @Override
        public void onTestStarted(Timestamp timestamp, long id, Long parent, String name, String className, boolean suite) {
            // Fields the XML cannot supply are passed as null, together with no executor
            // restriction and the default assignment reason.
            eventSink.append(timestamp, new TestStarted_1_3(taskId, id, parent, name, className, suite, null, null, ExecutorRestriction_1.NONE, null, TestExecutorAssignmentReason_1.DEFAULT));
        }

        @Override
        public void onTestOutput(Timestamp timestamp, long owner, String message, boolean stdErr) {
            eventSink.append(timestamp, new TestOutput_1_0(taskId, owner, message, stdErr));
        }

        @Override
        public void onTestFinished(Timestamp timestamp, long id, boolean failed, boolean skipped, Long failureId) {
            eventSink.append(timestamp, new TestFinished_1_1(taskId, id, failed, skipped, failureId));
        }

    }

}

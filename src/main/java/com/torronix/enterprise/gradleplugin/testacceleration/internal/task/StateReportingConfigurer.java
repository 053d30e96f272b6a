/*
 * Wraps another TestConfigurer so that each Test task it configures also reports its start to the
 * build state's test execution tracker. The reporter is added with doFirst before the delegate
 * runs. Because doFirst puts each new action at the front, any doFirst actions the delegate adds
 * run before it, and the report comes last among them, just ahead of the test action.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

final class StateReportingConfigurer implements TestConfigurer {
    private final Provider<StateAccess.BuildState> stateAccess;
    private final TestConfigurer delegate;

    StateReportingConfigurer(Provider<StateAccess.BuildState> stateAccess, TestConfigurer delegate) {
        this.stateAccess = stateAccess;
        this.delegate = delegate;
    }

    @Override
    public void configure(Test test) {
        addStartReporter(test);
        delegate.configure(test);
    }

    private void addStartReporter(Test test) {
        test.doFirst(new TestStartReporter(stateAccess));
    }

    private static class TestStartReporter implements Action<Task> {
        private final Provider<StateAccess.BuildState> stateAccess;

        @Inject
        TestStartReporter(Provider<StateAccess.BuildState> stateAccessProvider) {
            this.stateAccess = stateAccessProvider;
        }

        @Override
        public void execute(Task task) {
            reportTestStart(task);
        }

        private void reportTestStart(Task task) {
            Test test = (Test) task;
            // With no build state available the start goes unreported and the task proceeds as
            // usual.
            if (stateAccess.isPresent()) {
                StateAccess.BuildState access = stateAccess.get();
                TaskIdentity<?> taskIdentity = test.getTaskIdentity();
                // Sends the build path, task path and id from the task identity together with the
                // fork settings; forkEvery is narrowed from long to int.
                access.testExecutionTracker().testTaskStarted(
                    taskIdentity.buildPath.getPath(),
                    taskIdentity.getTaskPath(),
                    taskIdentity.getId(),
                    test.getMaxParallelForks(),
                    (int) test.getForkEvery()
                );
            }
        }
    }
}

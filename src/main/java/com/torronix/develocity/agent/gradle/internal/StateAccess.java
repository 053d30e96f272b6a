package com.torronix.develocity.agent.gradle.internal;

import com.torronix.develocity.agent.gradle.internal.test.TestExecutionTracker;
import com.torronix.scan.plugin.internal.service.BuildServices;

/**
 * How the plugin's DSL objects reach the state of the build they are used in.
 */
public final class StateAccess {

    private final BuildState buildState;

    public StateAccess(BuildState buildState) {
        this.buildState = buildState;
    }

    public BuildServices getBuild() {
        return buildState.buildServices();
    }

    public BuildState buildState() {
        return buildState;
    }

    /**
     * The state of one build.
     */
    public static final class BuildState {

        private final BuildServices buildServices;

        public BuildState(BuildServices buildServices) {
            this.buildServices = buildServices;
        }

        public BuildServices buildServices() {
            return buildServices;
        }

        /**
         * Where test tasks report their start; build scans do not record it yet.
         */
        public TestExecutionTracker testExecutionTracker() {
            return (buildPath, projectPath, taskId, maxParallelForks, forkEvery) -> {
            };
        }
    }
}

package com.torronix.develocity.agent.gradle.internal;

import com.torronix.develocity.agent.gradle.internal.test.TestExecutionTracker;
import com.torronix.scan.plugin.internal.service.BuildServices;
import com.torronix.scan.plugin.internal.testevents.TestAccelerationEvents;

/**
 * How the plugin's DSL objects reach the state of the build they are used in.
 */
public final class StateAccess {

    /**
     * Every call made through this object reaches the same build's state.
     */
    private final BuildState buildState;

    public StateAccess(BuildState buildState) {
        this.buildState = buildState;
    }

    /**
     * Shorthand for buildState().buildServices().
     */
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
        private final TestAccelerationEvents testAccelerationEvents;

        /**
         * One BuildState pairs the services and test events of a single build.
         */
        public BuildState(BuildServices buildServices, TestAccelerationEvents testAccelerationEvents) {
            this.buildServices = buildServices;
            this.testAccelerationEvents = testAccelerationEvents;
        }

        public BuildServices buildServices() {
            return buildServices;
        }

        /**
         * Where test tasks report their start: the build scan records how they fork.
         */
        public TestExecutionTracker testExecutionTracker() {
            // Each call returns a new tracker, but all of them forward to the same events object.
            return testAccelerationEvents::recordForkSettings;
        }

        /**
         * Where test tasks report what test acceleration does for them, for the build scan.
         */
        public TestAccelerationEvents testAccelerationEvents() {
            return testAccelerationEvents;
        }
    }
}

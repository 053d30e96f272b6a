package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.scan.plugin.internal.service.BuildServices;
import com.torronix.scan.plugin.internal.service.LifecycleManager;

/**
 * Base of the build scan DSL objects: they reach the build's state through {@link StateAccess} on
 * every call, and refuse calls once the build has finished.
 */
public abstract class StateAwareApiObject {

    private final StateAccess stateAccess;

    protected StateAwareApiObject(StateAccess stateAccess) {
        this.stateAccess = stateAccess;
    }

    protected BuildServices.ConfigurationState configurationState() {
        // Looked up through the state access on each call; nothing is cached in this object.
        return stateAccess.getBuild().configuration;
    }

    protected BuildServices.RuntimeState runtimeState() {
        return stateAccess.getBuild().runtime;
    }

    /**
     * Warns and returns false once the build has finished, so late calls are ignored.
     */
    protected boolean isCallAllowed(String originatingMethod) {
        BuildServices build = stateAccess.getBuild();
        // Compares the positions of the constants in the Phase enum, so every phase declared at or
        // after AFTER_BUILD_FINISHED counts as finished. Reordering the enum changes this test.
        if (build.core.lifecycle.currentPhase().ordinal() >= LifecycleManager.Phase.AFTER_BUILD_FINISHED.ordinal()) {
            // The leading newline sets the warning apart from the surrounding output.
            build.output.warn("\n" + originatingMethod + " called after the build has finished.\n"
                + "The build scan configuration cannot be used after the build has finished.\n"
                + "This method call will be ignored.");
            return false;
        }
        return true;
    }
}

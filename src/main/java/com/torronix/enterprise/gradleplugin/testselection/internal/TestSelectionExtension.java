package com.torronix.enterprise.gradleplugin.testselection.internal;

import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionConfiguration;

import org.gradle.api.tasks.Internal;

/**
 * Predictive test selection of a Test task, as requests are built from it.
 */
public interface TestSelectionExtension extends PredictiveTestSelectionConfiguration {

    /**
     * Internal: not a task input. By default the enabled value itself; get() fails while it is
     * unset.
     */
    @Internal
    default boolean getEnabledResolved() {
        return getEnabled().get();
    }
}

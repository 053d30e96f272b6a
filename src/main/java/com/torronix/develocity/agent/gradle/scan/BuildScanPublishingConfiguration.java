package com.torronix.develocity.agent.gradle.scan;

import org.gradle.api.specs.Spec;

/**
 * When a build scan is published: each {@code onlyIf} adds a condition, and any satisfied one publishes.
 */
public interface BuildScanPublishingConfiguration {

    /**
     * One satisfied condition is enough to publish; adding conditions never blocks publishing.
     */
    void onlyIf(Spec<? super PublishingContext> condition);

    /**
     * What a publishing condition can look at.
     */
    interface PublishingContext {

        BuildResult getBuildResult();

        boolean isAuthenticated();
    }
}

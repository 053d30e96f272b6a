package com.torronix.develocity.agent.gradle.internal.support;

import org.gradle.util.GradleVersion;

/**
 * What the running Gradle version offers.
 */
public final class GradleFeatures {

    private GradleFeatures() {
    }

    /**
     * Whether Gradle knows that a test task ran only part of its tests; no version does yet.
     */
    public static boolean handlesPartialTestResults() {
        return false;
    }

    /**
     * Since Gradle 7.4 a task declares the build services it uses.
     */
    public static boolean requiresServiceUsageDeclaration() {
        // True for Gradle 7.4 and every later version.
        return GradleVersion.current().compareTo(GradleVersion.version("7.4")) >= 0;
    }
}

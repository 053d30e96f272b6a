package com.torronix.develocity.agent.gradle.internal.support;

/**
 * Switches of the plugin for its own debugging, as system properties.
 */
public final class AgentFlags {

    private AgentFlags() {
    }

    /**
     * {@code -Ddevelocity.internal.testdistribution.debug}: every test node but engines is reported.
     */
    public static boolean isDebugEnabled() {
        // True only when the property equals "true", ignoring case; an absent property or any
        // other value gives false.
        return Boolean.getBoolean("develocity.internal.testdistribution.debug");
    }
}

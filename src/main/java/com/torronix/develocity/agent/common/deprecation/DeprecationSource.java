package com.torronix.develocity.agent.common.deprecation;

/**
 * Where a deprecated setting was given, as named in the deprecation message.
 */
public enum DeprecationSource {
    SYSTEM_PROPERTY("system property");

    /**
     * Read by DeprecationCollector to name the source in its message, e.g. "system property".
     */
    final String displayName;

    DeprecationSource(String displayName) {
        this.displayName = displayName;
    }
}

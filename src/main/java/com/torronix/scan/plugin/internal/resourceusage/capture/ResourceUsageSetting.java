package com.torronix.scan.plugin.internal.resourceusage.capture;

/**
 * Where the resource usage capture setting came from, and whether it is on; unspecified means on.
 */
public enum ResourceUsageSetting {
    /**
     * Unspecified counts as on, so only an explicit disable turns resource usage off.
     */
    UNSPECIFIED(true),
    ENABLED_BY_API(true),
    DISABLED_BY_API(false),
    ENABLED_BY_SYSTEM_PROPERTY(true),
    DISABLED_BY_SYSTEM_PROPERTY(false);

    public final boolean enabled;

    ResourceUsageSetting(boolean enabled) {
        this.enabled = enabled;
    }
}

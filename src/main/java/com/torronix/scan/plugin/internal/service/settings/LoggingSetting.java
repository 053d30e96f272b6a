package com.torronix.scan.plugin.internal.service.settings;

/**
 * Where the logging setting came from, and whether it is on; unspecified means on.
 */
public enum LoggingSetting {
    /**
     * Unspecified counts as on, so only an explicit disable turns logging off.
     */
    UNSPECIFIED(true),
    ENABLED_BY_API(true),
    DISABLED_BY_API(false),
    ENABLED_BY_SYSTEM_PROPERTY(true),
    DISABLED_BY_SYSTEM_PROPERTY(false);

    public final boolean enabled;

    LoggingSetting(boolean enabled) {
        this.enabled = enabled;
    }
}

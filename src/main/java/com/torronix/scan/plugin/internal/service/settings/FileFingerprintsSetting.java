package com.torronix.scan.plugin.internal.service.settings;

/**
 * Where the file fingerprints capture setting came from, and whether it is on.
 */
public enum FileFingerprintsSetting {
    /**
     * Unspecified counts as off. The two DEFAULT values record a default rather than an API call
     * or a property.
     */
    UNSPECIFIED(false),
    ENABLED_DEFAULT(true),
    DISABLED_DEFAULT(false),
    ENABLED_BY_API(true),
    DISABLED_BY_API(false),
    ENABLED_BY_SYSTEM_PROPERTY(true),
    DISABLED_BY_SYSTEM_PROPERTY(false);

    public final boolean enabled;

    FileFingerprintsSetting(boolean enabled) {
        this.enabled = enabled;
    }
}

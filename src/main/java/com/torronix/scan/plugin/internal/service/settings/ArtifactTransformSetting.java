package com.torronix.scan.plugin.internal.service.settings;

/**
 * Where the artifact transform setting came from, and whether it is on; unspecified means off.
 */
public enum ArtifactTransformSetting {
    /**
     * Unspecified counts as off, so transforms are captured only when turned on.
     */
    UNSPECIFIED(false),
    ENABLED_BY_API(true),
    DISABLED_BY_API(false),
    ENABLED_BY_SYSTEM_PROPERTY(true),
    DISABLED_BY_SYSTEM_PROPERTY(false);

    public final boolean enabled;

    ArtifactTransformSetting(boolean enabled) {
        this.enabled = enabled;
    }
}

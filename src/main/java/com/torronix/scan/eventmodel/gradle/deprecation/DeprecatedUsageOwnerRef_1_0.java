package com.torronix.scan.eventmodel.gradle.deprecation;

/**
 * The code that owns a deprecated usage, such as the plugin or script being applied.
 */
public final class DeprecatedUsageOwnerRef_1_0 {

    /**
     * The id is read together with type; neither alone names the owner.
     */
    public final long id;
    public final String type;

    public DeprecatedUsageOwnerRef_1_0(long id, String type) {
        this.id = id;
        this.type = type;
    }
}

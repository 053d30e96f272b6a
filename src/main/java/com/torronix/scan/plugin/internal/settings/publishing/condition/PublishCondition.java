package com.torronix.scan.plugin.internal.settings.publishing.condition;

/**
 * The publishing conditions of the legacy {@code publishAlways} and {@code publishOnFailure}.
 */
public enum PublishCondition {
    /**
     * Each constant matches one of the two legacy settings named above.
     */
    ALWAYS, ON_FAILURE
}

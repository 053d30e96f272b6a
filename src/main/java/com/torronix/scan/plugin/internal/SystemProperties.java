/*
 * Both public readers share get, which looks up the current name first and falls back to the
 * legacy name, reporting a deprecation only when that fallback finds a value.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.common.deprecation.DeprecationSource;

import javax.annotation.Nullable;

/**
 * Reads a system property under its current name, or else under its legacy name, reporting the
 * legacy name as deprecated when it is used.
 */
public final class SystemProperties {

    private SystemProperties() {
    }

    @Nullable
    public static Long getLong(String legacyName, String name, @Nullable Long defaultValue, DeprecationCollector deprecations) {
        String value = get(legacyName, name, deprecations);
        // A value that is not a decimal long makes Long.valueOf throw NumberFormatException; an
        // unset property returns defaultValue, which may itself be null.
        return value == null ? defaultValue : Long.valueOf(value);
    }

    public static boolean getBoolean(String legacyName, String name, DeprecationCollector deprecations) {
        // An unset property gives null, which parseBoolean treats as false; only "true", in any
        // letter case, gives true.
        return Boolean.parseBoolean(get(legacyName, name, deprecations));
    }

    @Nullable
    private static String get(String legacyName, String name, DeprecationCollector deprecations) {
        String value = System.getProperty(name);
        // If both names are set, the current one wins and nothing is reported.
        if (value == null) {
            value = System.getProperty(legacyName);
            if (value != null) {
                deprecations.report(DeprecationSource.SYSTEM_PROPERTY, legacyName, name);
            }
        }
        return value;
    }
}

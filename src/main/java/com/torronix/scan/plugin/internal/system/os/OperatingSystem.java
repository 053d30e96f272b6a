/*
 * Records once, at creation, whether the JVM reports a Windows operating system.
 */
package com.torronix.scan.plugin.internal.system.os;

import java.util.Locale;

/**
 * The operating system the build runs on.
 */
public final class OperatingSystem {

    private final boolean windows;

    private OperatingSystem(boolean windows) {
        this.windows = windows;
    }

    public static OperatingSystem current() {
        // A missing os.name becomes the empty string and so counts as not Windows; lower-casing
        // with Locale.ROOT lets "Windows 10" match whatever the default locale is.
        return new OperatingSystem(System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows"));
    }

    public boolean isWindows() {
        return windows;
    }
}

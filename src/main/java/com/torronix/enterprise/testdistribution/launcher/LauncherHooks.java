package com.torronix.enterprise.testdistribution.launcher;

/**
 * Hooks into the start of a forked test JVM; the default adds nothing.
 */
public interface LauncherHooks {

    /**
     * Overrides nothing, so every hook keeps what the interface gives it.
     */
    LauncherHooks DEFAULT = new LauncherHooks() {
    };
}

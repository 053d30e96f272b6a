package com.torronix.scan.plugin.internal.service;

/**
 * Where the build is in its life, as far as the build scan is concerned; phases only move forward.
 */
public final class LifecycleManager {

    /**
     * In order: the build scan API is refused from {@link #AFTER_BUILD_FINISHED} on.
     */
    public enum Phase {
        /**
         * Declaration order is the phase order, which enter compares, so reordering changes which
         * moves are allowed.
         */
        CONFIGURATION, EXECUTION, BUILD_FINISHED, AFTER_BUILD_FINISHED
    }

    /**
     * Volatile, so currentPhase sees the latest phase without taking the lock.
     */
    private volatile Phase phase = Phase.CONFIGURATION;

    public Phase currentPhase() {
        return phase;
    }

    /**
     * Whether the build is still being configured, which is when settings are recorded for replay.
     */
    public boolean isActive() {
        return phase == Phase.CONFIGURATION;
    }

    public synchronized void enter(Phase next) {
        // A move to the same or an earlier phase is ignored.
        if (next.ordinal() > phase.ordinal()) {
            phase = next;
        }
    }
}

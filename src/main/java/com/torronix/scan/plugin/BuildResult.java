package com.torronix.scan.plugin;

import javax.annotation.Nullable;

/**
 * The outcome of a build in the legacy {@code buildScan} API: its failure, or null.
 */
@FunctionalInterface
public interface BuildResult {

    /**
     * Null when the build succeeded; otherwise the failure that ended it.
     */
    @Nullable
    Throwable getFailure();
}

package com.torronix.develocity.agent.gradle.scan;

import java.util.List;

/**
 * The outcome of a build as seen by build scan callbacks; no failures means the build succeeded.
 */
@FunctionalInterface
public interface BuildResult {

    /**
     * Empty when the build succeeded; a failed build has at least one entry.
     */
    List<Throwable> getFailures();
}

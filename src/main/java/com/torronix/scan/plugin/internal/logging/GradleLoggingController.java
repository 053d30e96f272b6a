/*
 * Adapts the plugin's LoggingController onto a Gradle Logger: info, lifecycle and log all print at
 * lifecycle level, both warn methods print at warn level, and verbosity follows whether the Gradle
 * logger has info enabled.
 */
package com.torronix.scan.plugin.internal.logging;

import org.gradle.api.logging.Logger;

/**
 * Console output through Gradle's logger; verbose when Gradle runs with {@code --info}.
 */
public final class GradleLoggingController implements LoggingController {

    private final Logger logger;

    public GradleLoggingController(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void info(String message) {
        // Info goes out at lifecycle level, so it appears in a normal run without --info.
        logger.lifecycle(message);
    }

    @Override
    public void lifecycle(String message) {
        logger.lifecycle(message);
    }

    @Override
    public void warn(String message) {
        logger.warn(message);
    }

    @Override
    public void warn(String message, Throwable failure) {
        logger.warn(message, failure);
    }

    @Override
    public boolean isVerbose() {
        // True when Gradle runs at info level or more detailed, such as with --info or --debug.
        return logger.isInfoEnabled();
    }

    @Override
    public void log(Style style, String message) {
        logger.lifecycle(message);
    }
}

package com.torronix.scan.plugin.internal.feedback;

import org.gradle.api.logging.Logger;

/**
 * Tells the user about problems with their build scan configuration: warnings on the console,
 * other reports at info level.
 */
public class FeedbackReporter {

    private final Logger logger;

    public FeedbackReporter(Logger logger) {
        this.logger = logger;
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void report(String message) {
        // Info level, shown only when Gradle runs with --info or --debug.
        logger.info(message);
    }
}

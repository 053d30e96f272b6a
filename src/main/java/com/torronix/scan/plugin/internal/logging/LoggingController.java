package com.torronix.scan.plugin.internal.logging;

import org.gradle.api.logging.Logger;

/**
 * The build scan's console output: info is what the user normally sees, verbose mode adds details.
 */
public class LoggingController {

    /**
     * How a line is set off: an identifier such as a URL, or text that came from the user or server.
     */
    public enum Style {
        Identifier, UserInput
    }

    private final Logger logger;

    public LoggingController(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.lifecycle(message);
    }

    public void lifecycle(String message) {
        logger.lifecycle(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void warn(String message, Throwable failure) {
        logger.warn(message, failure);
    }

    public boolean isVerbose() {
        return logger.isInfoEnabled();
    }

    public void log(Style style, String message) {
        logger.lifecycle(message);
    }
}

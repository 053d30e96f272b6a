package com.torronix.scan.plugin.internal.publish;

/**
 * Which of the publishing output is printed: progress and the scan's URL, and errors.
 */
public final class LoggingMode {

    public static final LoggingMode ALL = new LoggingMode(true, true);

    public final boolean nonError;
    public final boolean error;

    private LoggingMode(boolean nonError, boolean error) {
        this.nonError = nonError;
        this.error = error;
    }

    /**
     * The output of a quiet target: nothing but errors, or nothing at all.
     */
    public static LoggingMode of(boolean quiet, boolean quietOnError) {
        // quiet hides progress and the URL, and quietOnError also hides errors. For example,
        // of(true, false) prints errors only.
        return new LoggingMode(!quiet, !quietOnError);
    }
}

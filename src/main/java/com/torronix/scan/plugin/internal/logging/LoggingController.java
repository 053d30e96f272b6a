package com.torronix.scan.plugin.internal.logging;

/**
 * The build scan's console output: info is what the user normally sees, verbose mode adds details.
 */
public interface LoggingController {

    /**
     * How a line is set off: an identifier such as a URL, or text that came from the user or server.
     */
    enum Style {
        Identifier, UserInput
    }

    void info(String message);

    void lifecycle(String message);

    void warn(String message);

    void warn(String message, Throwable failure);

    /**
     * When true, callers may add details that are otherwise left out.
     */
    boolean isVerbose();

    void log(Style style, String message);
}

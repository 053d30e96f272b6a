package com.torronix.junit.xml.streaming.parser;

import java.io.PrintWriter;

import javax.annotation.Nullable;

/**
 * A test failure as a report tells it: the type and message of its exception, and its stack trace
 * as printed.
 */
final class ReportedFailure extends Throwable {

    private static final long serialVersionUID = 1L;

    @Nullable
    private final String type;
    private final String stackTrace;

    ReportedFailure(@Nullable String type, @Nullable String message, String stackTrace) {
        // No cause, no suppressed exceptions and no stack trace filled in; the report's text
        // stands in for the trace.
        super(message, null, false, false);
        this.type = type;
        this.stackTrace = stackTrace;
    }

    @Override
    public String toString() {
        String name = type == null ? "Test failure" : type;
        return getMessage() == null ? name : name + ": " + getMessage();
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        // Falls back to type and message when the report gives no trace text.
        writer.println(stackTrace.trim().isEmpty() ? toString() : stackTrace.trim());
    }
}

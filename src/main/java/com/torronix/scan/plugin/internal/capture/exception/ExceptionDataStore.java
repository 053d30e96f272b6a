package com.torronix.scan.plugin.internal.capture.exception;

import com.torronix.scan.eventmodel.gradle.ExceptionData_1_1;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Gives the exceptions that events refer to an id each, and writes them all at the end of the build.
 */
public final class ExceptionDataStore {

    /**
     * Keyed by identity, not equals: the same throwable object always gets the same id, and
     * another object gets a new id even if its trace is identical.
     */
    private final Map<Throwable, Long> ids = new IdentityHashMap<>();
    private final List<String> stackTraces = new ArrayList<>();

    /**
     * The exception's id, given when first asked; null for null.
     */
    @Nullable
    public synchronized Long idOf(@Nullable Throwable exception) {
        if (exception == null) {
            return null;
        }
        // An id is the index of the trace in stackTraces: the first exception gets 0, the next 1.
        return ids.computeIfAbsent(exception, e -> {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            stackTraces.add(trace.toString());
            return (long) stackTraces.size() - 1;
        });
    }

    /**
     * Null when no exception was given an id.
     */
    @Nullable
    public synchronized ExceptionData_1_1 toEventData() {
        // The copy keeps ids given after this call out of the returned data.
        return stackTraces.isEmpty() ? null : new ExceptionData_1_1(new ArrayList<>(stackTraces));
    }
}

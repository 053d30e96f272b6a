/*
 * Encodes the stack traces of deprecated usages and later hands everything encoded over as one
 * trace-data event. encodeStackTrace splits a trace into runs of frames inside and outside
 * org.gradle classes. It encodes each run separately through one shared StackTraceEncoder and
 * returns one id per run. collectTraceData reads the encoder's accumulated data at the end.
 */
package com.torronix.scan.plugin.internal.deprecation;

import com.torronix.scan.eventmodel.gradle.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.plugin.internal.capture.file.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.stacktrace.EncodedTraceData;
import com.torronix.scan.plugin.internal.capture.stacktrace.StackTraceEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeprecatedUsageTraceStore {
    private final StackTraceEncoder traceEncoder;

    public DeprecatedUsageTraceStore(FileRefFactory fileRefFactory) {
        traceEncoder = new StackTraceEncoder(fileRefFactory);
    }

    public List<Long> encodeStackTrace(List<StackTraceElement> stackTraceElements) {
        List<List<StackTraceElement>> splitTrace = splitByOrigin(stackTraceElements);
        List<Long> stackIds = new ArrayList<>(splitTrace.size());
        for (List<StackTraceElement> elements : splitTrace) {
            stackIds.add(traceEncoder.encode(elements));
        }
        return stackIds;
    }

    // Splits the trace into runs of consecutive frames that are either all inside or all outside Gradle's own classes.
    private List<List<StackTraceElement>> splitByOrigin(List<StackTraceElement> stacktraceElements) {
        if (stacktraceElements.isEmpty()) {
            return Collections.emptyList();
        }

        // The first frame sets the starting kind, and the check at i = 0 never differs from it, so
        // a split can first happen at index 1. Example: frames com.a.X, org.gradle.Y, org.gradle.Z
        // and com.b.W yield [X], [Y, Z] and [W].
        boolean isUserFrame = isUserClass(stacktraceElements.get(0).getClassName());
        List<List<StackTraceElement>> result = new ArrayList<>();
        int lastStart = 0;
        for (int i = 0; i < stacktraceElements.size(); i++) {
            if (isUserFrame != isUserClass(stacktraceElements.get(i).getClassName())) {
                // subList returns a view over the caller's list, not a copy.
                result.add(stacktraceElements.subList(lastStart, i));
                isUserFrame = !isUserFrame;
                lastStart = i;
            }
        }

        // Always true for a non-empty list, so the final run is added here.
        if (lastStart < stacktraceElements.size()) {
            result.add(stacktraceElements.subList(lastStart, stacktraceElements.size()));
        }
        return result;
    }

    private boolean isUserClass(String className) {
        return !className.startsWith("org.gradle.");
    }

    public DeprecatedUsageTraceData_1_1 collectTraceData() {
        EncodedTraceData traceData = traceEncoder.getTraceData();
        // Null when the encoder holds no data, leaving the caller to skip the event.
        return traceData == null ? null : new DeprecatedUsageTraceData_1_1(traceData.traces, traceData.frames);
    }
}

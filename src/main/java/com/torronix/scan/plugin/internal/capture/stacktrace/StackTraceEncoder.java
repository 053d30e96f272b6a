package com.torronix.scan.plugin.internal.capture.stacktrace;

import com.torronix.scan.eventmodel.gradle.fileref.FileRef_1_0;
import com.torronix.scan.plugin.internal.capture.file.FileRefFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Stores stack traces once each, as lists of indexes into one table of distinct frames. A frame
 * whose file is an absolute path, such as a build script's, names it relative to its root.
 */
public final class StackTraceEncoder {

    private final FileRefFactory fileRefFactory;
    /**
     * Keyed by the frame as given, while frames holds the rewritten one, so an equal incoming
     * frame finds the same index.
     */
    private final Map<StackTraceElement, Integer> frameIndexes = new HashMap<>();
    private final List<StackTraceElement> frames = new ArrayList<>();
    private final Map<List<Integer>, Long> traceIds = new HashMap<>();
    private final List<List<Integer>> traces = new ArrayList<>();

    public StackTraceEncoder(FileRefFactory fileRefFactory) {
        this.fileRefFactory = fileRefFactory;
    }

    /**
     * The id of the trace, the same for an equal trace.
     */
    public synchronized Long encode(List<StackTraceElement> trace) {
        List<Integer> indexes = new ArrayList<>(trace.size());
        for (StackTraceElement frame : trace) {
            indexes.add(frameIndexes.computeIfAbsent(frame, this::addFrame));
        }
        // Equal index lists get the same id, and an empty trace gets an id too. For example,
        // traces [f0, f1] and then [f0, f2] get ids 0 and 1 over a table of three frames.
        return traceIds.computeIfAbsent(indexes, key -> {
            traces.add(key);
            return (long) traces.size() - 1;
        });
    }

    private int addFrame(StackTraceElement frame) {
        String fileName = frame.getFileName();
        // Relative file names such as "Foo.java" are kept as they are.
        if (fileName != null && new File(fileName).isAbsolute()) {
            FileRef_1_0 ref = fileRefFactory.create(new File(fileName)).toRef();
            // For example, /ws/build.gradle becomes "WORKSPACE:build.gradle"; a file under no root
            // keeps its absolute path. The line number is kept.
            frame = new StackTraceElement(frame.getClassName(), frame.getMethodName(), ref.root == null ? ref.path : ref.root + ":" + ref.path, frame.getLineNumber());
        }
        frames.add(frame);
        return frames.size() - 1;
    }

    /**
     * Null when no trace was encoded.
     */
    @Nullable
    public synchronized EncodedTraceData getTraceData() {
        return traces.isEmpty() ? null : new EncodedTraceData(new ArrayList<>(traces), new ArrayList<>(frames));
    }
}

package com.torronix.scan.plugin.internal.capture.stacktrace;

import java.util.List;

/**
 * The encoded stack traces, by id, as indexes into the frames.
 */
public final class EncodedTraceData {

    /**
     * A trace's id is its position in traces, and each of its entries is a position in frames.
     */
    public final List<List<Integer>> traces;
    public final List<StackTraceElement> frames;

    EncodedTraceData(List<List<Integer>> traces, List<StackTraceElement> frames) {
        this.traces = traces;
        this.frames = frames;
    }
}

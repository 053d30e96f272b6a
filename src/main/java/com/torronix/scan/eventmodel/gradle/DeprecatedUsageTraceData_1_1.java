package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import java.util.List;

/**
 * The stack trace fragments that deprecated usages refer to: each trace lists indexes into the
 * frames.
 */
public final class DeprecatedUsageTraceData_1_1 implements EventData {

    /**
     * Each inner list holds indexes into frames, so frames must keep its order.
     */
    public final List<List<Integer>> traces;
    public final List<StackTraceElement> frames;

    public DeprecatedUsageTraceData_1_1(List<List<Integer>> traces, List<StackTraceElement> frames) {
        this.traces = traces;
        this.frames = frames;
    }
}

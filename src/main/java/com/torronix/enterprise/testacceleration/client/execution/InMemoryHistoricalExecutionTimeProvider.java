package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the durations of the tests that ran in this build, by the key of their task, so that a
 * later request of the same task in the build partitions by them.
 */
public final class InMemoryHistoricalExecutionTimeProvider implements HistoricalExecutionTimeProvider {

    /**
     * Each history key has its own map of test durations. Requests share times only if their keys
     * are equal.
     */
    private final Map<RemoteHistoricalExecutionTimeService.ContextKey, Map<TestId, Duration>> durations = new ConcurrentHashMap<>();

    @Override
    public HistoricalExecutionTimes getHistoricalExecutionTimes(AbstractTestAccelerationContext rootContext, Set<TestId> testIds) {
        // An unknown key yields empty times, and the default map is not stored.
        return HistoricalExecutionTimes.of(durations.getOrDefault(rootContext.getHistoryKey(), new ConcurrentHashMap<>())).retainTests(testIds);
    }

    @Override
    public void recordDuration(AbstractTestAccelerationContext rootContext, TestId testId, Duration duration) {
        // A later duration for the same test replaces the earlier one.
        durations.computeIfAbsent(rootContext.getHistoryKey(), key -> new ConcurrentHashMap<>()).put(testId, duration);
    }
}

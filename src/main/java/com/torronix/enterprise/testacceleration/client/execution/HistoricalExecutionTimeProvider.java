/*
 * Looks up and records per-test historical durations; both defaults return empty times or ignore
 * the record, so NO_OP overrides neither.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.time.Duration;
import java.util.Set;

public interface HistoricalExecutionTimeProvider {

    HistoricalExecutionTimeProvider NO_OP = new HistoricalExecutionTimeProvider() { };

    default HistoricalExecutionTimes getHistoricalExecutionTimes(AbstractTestAccelerationContext rootContext, Set<TestId> testIds) {
        return HistoricalExecutionTimes.empty();
    }

    default void recordDuration(AbstractTestAccelerationContext rootContext, TestId testId, Duration duration) {
    }
}

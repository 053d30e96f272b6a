/*
 * Immutable pair of an instant and the historical execution times; of delegates to the generated
 * ImmutableHistoricalExecutionTimesReceived.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface ExecutionTimeRecord {
    static ExecutionTimeRecord of(Instant instant, HistoricalExecutionTimes historicalExecutionTimeRecord) {
        return ImmutableHistoricalExecutionTimesReceived.of(instant, historicalExecutionTimeRecord);
    }

    Instant getInstant();

    HistoricalExecutionTimes getHistoricalExecutionTimes();
}

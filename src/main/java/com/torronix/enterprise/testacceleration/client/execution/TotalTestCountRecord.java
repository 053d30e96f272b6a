/*
 * Immutable pair of an instant and a total test count; of builds it through the generated
 * ImmutableHistoricalExecutionTimesRequested.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface TotalTestCountRecord {
    static TotalTestCountRecord of(Instant instant, int totalTestCount) {
        return ImmutableHistoricalExecutionTimesRequested.of(instant, totalTestCount);
    }

    Instant getInstant();

    int getTotalTestCount();
}

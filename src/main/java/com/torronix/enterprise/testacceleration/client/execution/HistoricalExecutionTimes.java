/*
 * Maps test IDs to historical durations, with lookup by ID, narrowing to a set of tests and a
 * median. fromMillis turns raw string and millisecond entries into TestId and Duration values.
 * EMPTY is one shared instance built from an empty map.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public final class HistoricalExecutionTimes {
    private static final HistoricalExecutionTimes EMPTY = fromMillis(Collections.emptyMap());

    public static HistoricalExecutionTimes empty() {
        return EMPTY;
    }

    public static HistoricalExecutionTimes of(Map<TestId, Duration> durationsByTestId) {
        return new HistoricalExecutionTimes(durationsByTestId);
    }

    /**
     * Collectors.toMap throws IllegalStateException if two keys create equal TestIds.
     */
    public static HistoricalExecutionTimes fromMillis(Map<String, Long> durationsByTestIdMillis) {
        return of(
                durationsByTestIdMillis.entrySet().stream()
                        .collect(
                                Collectors.toMap(
                                        entry -> TestId.create(entry.getKey()),
                                        entry -> Duration.ofMillis(entry.getValue())
                                )
                        )
        );
    }

    private final Map<TestId, Duration> durationsByTestId;

    public HistoricalExecutionTimes retainTests(Collection<TestId> testIds) {
        // The entries are copied first, so narrowing leaves this instance unchanged; requested IDs
        // without a duration are simply missing from the result.
        Map<TestId, Duration> partialMap = new HashMap<>(durationsByTestId);
        partialMap.keySet().retainAll(testIds);
        return new HistoricalExecutionTimes(partialMap);
    }

    private HistoricalExecutionTimes(Map<TestId, Duration> durationsByTestId) {
        this.durationsByTestId = durationsByTestId;
    }

    public int size() {
        return durationsByTestId.size();
    }

    public Optional<Duration> getDuration(TestId testId) {
        return Optional.ofNullable(durationsByTestId.get(testId));
    }

    /**
     * With sorted durations and an even count, it averages the two middle values. For 1, 2, 4 and
     * 8 seconds it skips 1 and takes 2, giving (2000 + 4000) / 2 = 3000 ms. With 3 values it skips
     * 1 and takes the middle one. The average is truncated to whole milliseconds.
     */
    Optional<Duration> median() {
        int numDurations = durationsByTestId.size();
        if (numDurations == 0) {
            return Optional.empty();
        } else {
            final boolean isEven = numDurations % 2 == 0;
            return Optional.of(Duration.ofMillis(
                    durationsByTestId.values().stream().sorted()
                            .skip(numDurations / 2 - (isEven ? 1 : 0))
                            .limit(1 + (isEven ? 1 : 0))
                            .collect(Collectors.averagingLong(Duration::toMillis))
                            .longValue()));
        }
    }
}

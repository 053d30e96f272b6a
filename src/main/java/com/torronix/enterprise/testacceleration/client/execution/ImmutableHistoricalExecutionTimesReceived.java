package com.torronix.enterprise.testacceleration.client.execution;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(
        from = "HistoricalExecutionTimesReceived",
        generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressFBWarnings
final class ImmutableHistoricalExecutionTimesReceived implements HistoricalExecutionTimesReceived {
    private final Instant instant;
    private final HistoricalExecutionTimes historicalExecutionTimeRecord;

    private ImmutableHistoricalExecutionTimesReceived() {
        this.instant = null;
        this.historicalExecutionTimeRecord = null;
    }

    private ImmutableHistoricalExecutionTimesReceived(Instant instant, HistoricalExecutionTimes historicalExecutionTimeRecord) {
        this.instant = Objects.requireNonNull(instant, "instant");
        this.historicalExecutionTimeRecord = Objects.requireNonNull(historicalExecutionTimeRecord, "historicalExecutionTimeRecord");
    }

    @Override
    public Instant getInstant() {
        return this.instant;
    }

    @Override
    public HistoricalExecutionTimes getHistoricalExecutionTimes() {
        return this.historicalExecutionTimeRecord;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        } else {
            return another instanceof ImmutableHistoricalExecutionTimesReceived && this.isEqualTo(0, (ImmutableHistoricalExecutionTimesReceived)another);
        }
    }

    private boolean isEqualTo(int __excludeHashCode, ImmutableHistoricalExecutionTimesReceived another) {
        return this.instant.equals(another.instant) && this.historicalExecutionTimeRecord.equals(another.historicalExecutionTimeRecord);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + this.instant.hashCode();
        h += (h << 5) + this.historicalExecutionTimeRecord.hashCode();
        return h;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("HistoricalExecutionTimesReceived");
        builder.append("{");
        builder.append("instant=").append(this.instant);
        builder.append(", ");
        builder.append("historicalExecutionTimeRecord=").append(this.historicalExecutionTimeRecord);
        return builder.append("}").toString();
    }

    public static HistoricalExecutionTimesReceived of(Instant instant, HistoricalExecutionTimes historicalExecutionTimeRecord) {
        return new ImmutableHistoricalExecutionTimesReceived(instant, historicalExecutionTimeRecord);
    }
}

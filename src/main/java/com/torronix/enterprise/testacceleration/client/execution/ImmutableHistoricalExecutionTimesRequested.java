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
        from = "HistoricalExecutionTimesRequested",
        generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressFBWarnings
final class ImmutableHistoricalExecutionTimesRequested implements HistoricalExecutionTimesRequested {
    private final Instant instant;
    private final int totalTestCount;

    private ImmutableHistoricalExecutionTimesRequested() {
        this.instant = null;
        this.totalTestCount = 0;
    }

    private ImmutableHistoricalExecutionTimesRequested(Instant instant, int totalTestCount) {
        this.instant = Objects.requireNonNull(instant, "instant");
        this.totalTestCount = totalTestCount;
    }

    @Override
    public Instant getInstant() {
        return this.instant;
    }

    @Override
    public int getTotalTestCount() {
        return this.totalTestCount;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        } else {
            return another instanceof ImmutableHistoricalExecutionTimesRequested && this.isEqualTo(0, (ImmutableHistoricalExecutionTimesRequested)another);
        }
    }

    private boolean isEqualTo(int __excludeHashCode, ImmutableHistoricalExecutionTimesRequested another) {
        return this.instant.equals(another.instant) && this.totalTestCount == another.totalTestCount;
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + this.instant.hashCode();
        h += (h << 5) + this.totalTestCount;
        return h;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("HistoricalExecutionTimesRequested");
        builder.append("{");
        builder.append("instant=").append(this.instant);
        builder.append(", ");
        builder.append("totalTestCount=").append(this.totalTestCount);
        return builder.append("}").toString();
    }

    public static HistoricalExecutionTimesRequested of(Instant instant, int totalTestCount) {
        return new ImmutableHistoricalExecutionTimesRequested(instant, totalTestCount);
    }
}

package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.time.Duration;

/**
 * How often an idle connection is pinged; a connection that answers nothing between two pings is
 * closed.
 */
public final class PingConfig {

    private final Duration initialDelay;
    private final Duration period;

    private PingConfig(Duration initialDelay, Duration period) {
        this.initialDelay = initialDelay;
        this.period = period;
    }

    public static PingConfig of(Duration initialDelay, Duration period) {
        return new PingConfig(initialDelay, period);
    }

    public boolean isEnabled() {
        // A zero period turns pinging off whatever the initial delay.
        return !period.isZero();
    }

    public Duration initialDelay() {
        return initialDelay;
    }

    public Duration period() {
        return period;
    }
}

/*
 * Carries a timestamp and a count of compatible executors. of builds an anonymous instance that
 * captures both arguments and returns them unchanged from its getters.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import java.time.Instant;

/**
 * The server estimated how many compatible agents it has.
 */
public interface CompatibleExecutorsEvent {

    static CompatibleExecutorsEvent of(Instant instant, int compatibleExecutorCount) {
        return new CompatibleExecutorsEvent() {
            @Override
            public Instant getInstant() {
                return instant;
            }

            @Override
            public int getCompatibleExecutorCount() {
                return compatibleExecutorCount;
            }
        };
    }

    Instant getInstant();

    int getCompatibleExecutorCount();
}

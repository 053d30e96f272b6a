/*
 * Records the moment discovery began, together with the names of the classes it was asked to
 * discover.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Instant;
import java.util.Set;

/**
 * Discovery of the selected test classes started.
 */
public final class DiscoveryStartedEvent {

    private final Instant instant;
    private final Set<String> selectedClassNames;

    private DiscoveryStartedEvent(Instant instant, Set<String> selectedClassNames) {
        this.instant = instant;
        this.selectedClassNames = selectedClassNames;
    }

    public static DiscoveryStartedEvent of(Instant instant, Set<String> selectedClassNames) {
        // The only way to build one, since the constructor is private; the set is stored as
        // passed.
        return new DiscoveryStartedEvent(instant, selectedClassNames);
    }

    public Instant getInstant() {
        return instant;
    }
}

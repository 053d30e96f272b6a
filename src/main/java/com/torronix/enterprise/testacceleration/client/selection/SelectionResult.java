package com.torronix.enterprise.testacceleration.client.selection;

import java.time.Instant;

/**
 * Predictive test selection started.
 */
public interface SelectionResult {

    /**
     * When the selection started.
     */
    Instant getInstant();
}

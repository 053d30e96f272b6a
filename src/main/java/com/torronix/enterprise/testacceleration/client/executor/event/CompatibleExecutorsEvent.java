package com.torronix.enterprise.testacceleration.client.executor.event;

import java.time.Instant;

/**
 * The server estimated how many compatible agents it has.
 */
public interface CompatibleExecutorsEvent {

    Instant getInstant();

    int getCompatibleExecutorCount();
}

package com.torronix.enterprise.testacceleration.client.executor.event;

import java.time.Instant;

/**
 * Remote executors were requested from the server.
 */
public interface RemoteExecutorsRequestedEvent {

    Instant getInstant();
}

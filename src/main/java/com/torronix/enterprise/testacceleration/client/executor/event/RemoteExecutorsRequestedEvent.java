package com.torronix.enterprise.testacceleration.client.executor.event;

import java.time.Instant;

/**
 * Remote executors were requested from the server.
 */
public interface RemoteExecutorsRequestedEvent {

    static RemoteExecutorsRequestedEvent of(Instant instant) {
        // The lambda holds only the time of the request.
        return () -> instant;
    }

    Instant getInstant();
}

package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the sessions of a run from 1; 0 is the discovery session.
 */
final class SessionIdProvider {

    private final AtomicInteger last = new AtomicInteger();

    SessionId newSessionId() {
        // The first session gets id 1, and each later call gets the next id, also across threads.
        return SessionId.of(last.incrementAndGet());
    }
}

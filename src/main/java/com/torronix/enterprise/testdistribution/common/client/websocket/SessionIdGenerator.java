package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.time.Clock;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the ids that tell the connections of one client apart in the server's logs: the client's
 * start time and a count.
 */
public final class SessionIdGenerator {

    private final long start;
    private final AtomicInteger count = new AtomicInteger();

    private SessionIdGenerator(long start) {
        this.start = start;
    }

    public static SessionIdGenerator create(Clock clock) {
        // The start time is read once, so all ids of one generator share it.
        return new SessionIdGenerator(clock.millis());
    }

    public String next() {
        // Counts start at 1 and concurrent callers each get their own: a start of 1000 gives
        // "1000-1", then "1000-2".
        return start + "-" + count.incrementAndGet();
    }
}

package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.session.Session;

import java.time.Instant;

/**
 * A session is opening, opened or closing.
 */
public interface SessionStarted {

    Instant getInstant();

    /**
     * getSessionId in SessionUpdate reads the id from this session.
     */
    Session getSession();
}

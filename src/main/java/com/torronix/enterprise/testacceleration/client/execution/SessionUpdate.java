package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.time.Instant;

import javax.annotation.Nullable;

/**
 * A change of a session; a closed session has an outcome and the number of its partitions.
 */
public interface SessionUpdate extends SessionStarted {

    static SessionUpdate create(Instant instant, Session session) {
        return ImmutableTestSessionEvent.of(instant, session);
    }

    default SessionId getSessionId() {
        return getSession().getSessionId();
    }

    /**
     * The defaults, null outcome and 0 partitions, apply until an implementation overrides them;
     * readers must handle null.
     */
    @Nullable
    default TestSessionClosed.Status getOutcome() {
        return null;
    }

    default int getNumPartitions() {
        return 0;
    }
}

/*
 * Reports how a session ended. Its outcome is the status it closed with, and it redeclares the
 * partition count it inherits from SessionUpdate.
 */
package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A session closed.
 */
public interface TestSessionClosed extends SessionUpdate {

    Status getStatus();

    @Override
    int getNumPartitions();

    @Override
    default Status getOutcome() {
        return getStatus();
    }

    /**
     * How a session ended.
     */
    enum Status {
        COMPLETE, INCOMPLETE, CANCELLED, ERROR
    }
}

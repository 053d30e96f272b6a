/*
 * Pairs a session with the number of the partition it runs, for listeners; the executor is not
 * stored here but read through the session, so it always matches the session's own executor.
 */
package com.torronix.enterprise.testacceleration.client.session;

/**
 * The run of one partition in a session, as listeners see it.
 */
public final class Execution {

    private final Session session;
    private final int partitionNumber;

    private Execution(Session session, int partitionNumber) {
        this.session = session;
        this.partitionNumber = partitionNumber;
    }

    public static Execution create(Session session, int partitionNumber) {
        return new Execution(session, partitionNumber);
    }

    public Session getSession() {
        return session;
    }

    public int getPartitionNumber() {
        return partitionNumber;
    }

    public AgentIdentity getExecutor() {
        return session.getExecutor();
    }
}

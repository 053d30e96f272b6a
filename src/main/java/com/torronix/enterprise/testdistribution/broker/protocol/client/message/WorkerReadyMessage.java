package com.torronix.enterprise.testdistribution.broker.protocol.client.message;

/**
 * The agent is ready to open a session.
 */
public final class WorkerReadyMessage implements BrokerMessage {

    /**
     * The message carries no data; its arrival alone tells the build the agent can open a session.
     */
    private WorkerReadyMessage() {
    }

    public static WorkerReadyMessage create() {
        return new WorkerReadyMessage();
    }
}

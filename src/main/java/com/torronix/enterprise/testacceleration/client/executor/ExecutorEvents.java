package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.executor.event.CompatibleExecutorsEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionsRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;

/**
 * The callbacks about executors: their assignment, release and shutdown, remote executor requests,
 * output transfers and rescheduled partitions.
 */
public interface ExecutorEvents {

    /**
     * An executor was assigned.
     */
    void onExecutorAssigned(ExecutorAllocationEvent event);

    /**
     * An executor is shutting down.
     */
    void onExecutorShutdown(ExecutorShutdownEvent event);

    /**
     * An executor was released.
     */
    void onExecutorReleased(ExecutorAllocationEvent event);

    /**
     * Remote executors were asked for from the server; the event carries only the time of the
     * request.
     */
    void onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent event);

    /**
     * The server gave an estimate of how many compatible agents it has, with the time of that
     * estimate.
     */
    void onCompatibleExecutorsFound(CompatibleExecutorsEvent event);

    /**
     * An executor started to send an output file.
     */
    void onOutputFileTransferStarted(AgentIdentity executor, FileTransferStartedEvent event);

    /**
     * An executor finished sending an output file.
     */
    void onOutputFileTransferFinished(AgentIdentity executor, FileTransferFinishedEvent event);

    /**
     * Partitions of a session that ended incomplete run again; no listener waits for this.
     */
    default void onPartitionsRescheduled(PartitionsRescheduledEvent event) {
    }
}

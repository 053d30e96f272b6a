package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.output.OutputHandler;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testdistribution.launcher.JvmOutputListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Runs test sessions one after another: opens a session, runs partitions in it and closes it, handing
 * its output files to the output handler.
 */
public interface TestExecutor {

    AgentIdentity getAgentIdentity();

    /**
     * Completes with false when the executor went away before the session opened.
     */
    CompletableFuture<Boolean> openSession(SessionId sessionId, JvmOutputListener outputListener);

    /**
     * Runs a partition in the session opened under sessionId; the result says whether the run
     * completed, stopped incomplete or was cancelled.
     */
    CompletableFuture<Result> execute(SessionId sessionId, TestPartition partition, ExecutorEventListener listener);

    CompletableFuture<Boolean> closeSession(OutputHandler outputHandler);

    /**
     * A session that was opened before the executor was handed out, and that the pool adopts.
     */
    default Optional<ReusedSession> getReusedSession() {
        // By default there is no reused session, so the pool has to open one itself.
        return Optional.empty();
    }

    default boolean shouldShutdown() {
        // By default an executor never asks to be shut down.
        return false;
    }

    default void shutdown() {
    }

    /**
     * How the run of a partition ended.
     */
    enum Result {
        COMPLETED, INCOMPLETE, CANCELLED
    }

    /**
     * A session opened before the executor was handed out.
     */
    interface ReusedSession {

        SessionId getSessionId();

        CompletableFuture<Boolean> getOpenFuture();
    }

    /**
     * Lets a server give the same agent again.
     */
    interface ReacquisitionToken {
    }
}

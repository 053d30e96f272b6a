package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;

/**
 * A session of the session pool that runs partitions one after another.
 */
public interface TestSession {

    /**
     * Runs the partition in this session and reports its events to the listener; a session runs
     * its partitions one after another.
     */
    CompletableFuture<?> executePartition(TestPartition partition, ExecutorEventListener listener);

    /**
     * The number of tests of the partitions run so far.
     */
    int countTests();

    boolean isRemote();

    long partitionCount();

    Instant getStartTime();
}

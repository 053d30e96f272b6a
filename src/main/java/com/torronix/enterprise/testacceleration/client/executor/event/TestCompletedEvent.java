package com.torronix.enterprise.testacceleration.client.executor.event;

/**
 * The tests of a partition's run ended.
 */
public interface TestCompletedEvent {

    /**
     * PartitionFinishedEvent implements this, so the result is the partition's finish result.
     */
    PartitionFinishedEvent.Result getResult();
}

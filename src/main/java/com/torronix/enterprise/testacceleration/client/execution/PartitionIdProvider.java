package com.torronix.enterprise.testacceleration.client.execution;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the partitions of a request from 1.
 */
final class PartitionIdProvider {

    private final AtomicInteger last = new AtomicInteger();

    int nextPartitionNumber() {
        // The first call returns 1, and numbers never repeat within one provider.
        return last.incrementAndGet();
    }
}

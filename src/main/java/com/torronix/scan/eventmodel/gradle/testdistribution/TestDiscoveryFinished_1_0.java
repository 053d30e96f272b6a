package com.torronix.scan.eventmodel.gradle.testdistribution;

import com.torronix.scan.eventmodel.EventData;

/**
 * The end of the discovery of the tests of a distributed test task.
 */
public final class TestDiscoveryFinished_1_0 implements EventData {

    /**
     * Pairs with the TestDiscoveryStarted event of the same task id.
     */
    public final long taskId;

    public TestDiscoveryFinished_1_0(long taskId) {
        this.taskId = taskId;
    }
}

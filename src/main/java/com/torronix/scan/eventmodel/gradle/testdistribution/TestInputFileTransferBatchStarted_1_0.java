package com.torronix.scan.eventmodel.gradle.testdistribution;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TestInputFileTransferBatchStarted event, version 1.0; it carries no fields.
 */
public final class TestInputFileTransferBatchStarted_1_0 implements EventData {
}

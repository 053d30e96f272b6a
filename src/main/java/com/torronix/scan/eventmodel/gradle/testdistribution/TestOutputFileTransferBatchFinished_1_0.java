package com.torronix.scan.eventmodel.gradle.testdistribution;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TestOutputFileTransferBatchFinished event, version 1.0; it carries no fields.
 */
public final class TestOutputFileTransferBatchFinished_1_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TransformExecutionRequest event, version 1.0; it carries no fields.
 */
public final class TransformExecutionRequest_1_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TransformExecutionFinished event, version 1.1; it carries no fields.
 */
public final class TransformExecutionFinished_1_1 implements EventData {
}

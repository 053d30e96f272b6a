package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the AnnotationProcessorExecutionData event, version 1.0; it carries no fields.
 */
public final class AnnotationProcessorExecutionData_1_0 implements EventData {
}

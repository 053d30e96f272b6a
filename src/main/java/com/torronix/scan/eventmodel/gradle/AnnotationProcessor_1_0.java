package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the AnnotationProcessor event, version 1.0; it carries no fields.
 */
public final class AnnotationProcessor_1_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle.pts;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the NotSelectedTestDurationEstimate event, version 1.0; it carries no fields.
 */
public final class NotSelectedTestDurationEstimate_1_0 implements EventData {
}

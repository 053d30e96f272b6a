package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TaskStarted event, version 1.3; it carries no fields.
 */
public final class TaskStarted_1_3 implements EventData {
}

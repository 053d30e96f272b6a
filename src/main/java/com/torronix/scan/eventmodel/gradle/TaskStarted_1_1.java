package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TaskStarted event, version 1.1; it carries no fields.
 */
public final class TaskStarted_1_1 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TaskStarted event, version 1.5; it carries no fields.
 */
public final class TaskStarted_1_5 implements EventData {
}

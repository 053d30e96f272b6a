package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TaskFinished event, version 1.0; it carries no fields.
 */
public final class TaskFinished_1_0 implements EventData {
}

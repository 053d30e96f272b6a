package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TaskRegistrationStarted event, version 1.0; it carries no fields.
 */
public final class TaskRegistrationStarted_1_0 implements EventData {
}

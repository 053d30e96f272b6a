package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TaskInputsValueProperties event, version 1.0; it carries no fields.
 */
public final class TaskInputsValueProperties_1_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the Os event, version 1.0; it carries no fields.
 */
public final class Os_1_0 implements EventData {
}

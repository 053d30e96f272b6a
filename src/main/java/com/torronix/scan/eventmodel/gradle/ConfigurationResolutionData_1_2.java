package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the ConfigurationResolutionData event, version 1.2; it carries no fields.
 */
public final class ConfigurationResolutionData_1_2 implements EventData {
}

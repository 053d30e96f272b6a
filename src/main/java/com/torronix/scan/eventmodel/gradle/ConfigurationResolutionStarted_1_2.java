package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the ConfigurationResolutionStarted event, version 1.2; it carries no fields.
 */
public final class ConfigurationResolutionStarted_1_2 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the ConfigurationResolutionFinished event, version 3.0; it carries no fields.
 */
public final class ConfigurationResolutionFinished_3_0 implements EventData {
}

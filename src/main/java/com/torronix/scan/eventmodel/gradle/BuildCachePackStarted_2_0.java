package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the BuildCachePackStarted event, version 2.0; it carries no fields.
 */
public final class BuildCachePackStarted_2_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the BuildCacheUnpackStarted event, version 2.0; it carries no fields.
 */
public final class BuildCacheUnpackStarted_2_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the BuildCacheLocalStoreFinished event, version 1.0; it carries no fields.
 */
public final class BuildCacheLocalStoreFinished_1_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the BuildCacheRemoteLoadFinished event, version 1.1; it carries no fields.
 */
public final class BuildCacheRemoteLoadFinished_1_1 implements EventData {
}

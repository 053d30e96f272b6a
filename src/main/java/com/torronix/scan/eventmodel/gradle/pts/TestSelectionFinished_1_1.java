package com.torronix.scan.eventmodel.gradle.pts;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the TestSelectionFinished event, version 1.1; it carries no fields.
 */
public final class TestSelectionFinished_1_1 implements EventData {
}

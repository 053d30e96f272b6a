package com.torronix.scan.eventmodel.gradle.java;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the JavaToolchainUsage event, version 1.0; it carries no fields.
 */
public final class JavaToolchainUsage_1_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle.java;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the JavaToolchain event, version 1.0; it carries no fields.
 */
public final class JavaToolchain_1_0 implements EventData {
}

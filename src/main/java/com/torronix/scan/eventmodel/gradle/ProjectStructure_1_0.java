package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the ProjectStructure event, version 1.0; it carries no fields.
 */
public final class ProjectStructure_1_0 implements EventData {
}

package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Event data of the LifecycleListenerExecutionStarted event, version 1.0; it carries no fields.
 */
public final class LifecycleListenerExecutionStarted_1_0 implements EventData {
}

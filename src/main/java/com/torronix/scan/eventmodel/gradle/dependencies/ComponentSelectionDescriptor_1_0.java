package com.torronix.scan.eventmodel.gradle.dependencies;

/**
 * A reason why a component was selected.
 */
public final class ComponentSelectionDescriptor_1_0 {
}

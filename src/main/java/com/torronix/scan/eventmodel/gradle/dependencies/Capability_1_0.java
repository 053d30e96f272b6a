package com.torronix.scan.eventmodel.gradle.dependencies;

/**
 * A capability of a variant or requested by a dependency.
 */
public final class Capability_1_0 {
}

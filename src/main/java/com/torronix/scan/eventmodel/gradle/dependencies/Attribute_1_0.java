package com.torronix.scan.eventmodel.gradle.dependencies;

/**
 * An attribute of a variant or of a dependency request.
 */
public final class Attribute_1_0 {
}

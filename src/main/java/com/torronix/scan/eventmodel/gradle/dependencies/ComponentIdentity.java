package com.torronix.scan.eventmodel.gradle.dependencies;

/**
 * The identity of a resolved component; each version of each component type implements it.
 */
public interface ComponentIdentity {
}

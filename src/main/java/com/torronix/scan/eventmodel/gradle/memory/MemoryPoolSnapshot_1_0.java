package com.torronix.scan.eventmodel.gradle.memory;

/**
 * The use of one memory pool of the build JVM at one moment.
 */
public final class MemoryPoolSnapshot_1_0 {
}

package com.torronix.scan.eventmodel.gradle.fileref;

/**
 * A reference to a file that the build used.
 */
public final class FileRef_1_0 {
}

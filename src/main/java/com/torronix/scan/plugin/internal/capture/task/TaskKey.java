package com.torronix.scan.plugin.internal.capture.task;

/**
 * Identifies a task of the build, for the ids that events give tasks.
 */
public interface TaskKey {
}

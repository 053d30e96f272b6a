package com.torronix.scan.plugin.internal.testdistribution;

/**
 * A test of a task that test acceleration assigned to an executor, as the assignment updates name
 * it.
 */
public interface TaskIdAllocator {
}

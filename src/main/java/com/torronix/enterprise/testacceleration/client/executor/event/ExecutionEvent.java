package com.torronix.enterprise.testacceleration.client.executor.event;

/**
 * Something that happened to the run of a partition.
 */
public interface ExecutionEvent {
}

package com.torronix.enterprise.testacceleration.client.executor.event;

/**
 * A test was skipped.
 */
public interface SkipEvent {
}

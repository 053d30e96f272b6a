package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A session ended.
 */
public interface SessionEnded {
}

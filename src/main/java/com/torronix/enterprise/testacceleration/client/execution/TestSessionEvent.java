package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A session is opening, opened or closing.
 */
public interface TestSessionEvent extends SessionUpdate {
}

package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A step around the sessions of a run.
 */
public interface SessionHandler extends ExecutionHandler {
}

package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A step that handles the request before the steps that run it; every step can follow one.
 */
public interface ExecutionHandler extends ExecutionStep {
}

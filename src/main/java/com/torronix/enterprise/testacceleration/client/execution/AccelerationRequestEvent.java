package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A test acceleration request started.
 */
public interface AccelerationRequestEvent {
}

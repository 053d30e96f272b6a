package com.torronix.enterprise.testacceleration.client.executor;

/**
 * The test JVM that discovered the tests of a run, kept open while they run.
 */
public interface DiscoverySession {
}

package com.torronix.enterprise.testacceleration.client.remote;

/**
 * Follows the output fragments of remote sessions that are not merged yet.
 */
public final class RemoteOutputFragmentsListener {
}

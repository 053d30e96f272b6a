package com.torronix.enterprise.testacceleration.client.connector;

import java.net.URI;

/**
 * A server that the client talks to.
 */
public interface ServerOptions {

    /**
     * DistributionServerOptions returns null here when no server is set.
     */
    URI getServerUrl();
}

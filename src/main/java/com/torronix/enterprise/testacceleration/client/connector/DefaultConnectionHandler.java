/*
 * Adapts a DistributionConnector to ConnectionHandler: listeners added here go straight into the
 * connector's connection-listener list, which it notifies of failed attempts, reconnects and lost
 * connections.
 */
package com.torronix.enterprise.testacceleration.client.connector;

import java.net.URI;

/**
 * Tells the listeners of a request about the build's connection to the test distribution server.
 */
public final class DefaultConnectionHandler implements ConnectionHandler {

    private final DistributionConnector connector;
    private final URI uri;

    public DefaultConnectionHandler(DistributionConnector connector, URI uri) {
        this.connector = connector;
        this.uri = uri;
    }

    @Override
    public void addListener(ConnectionListener listener) {
        connector.addConnectionListener(listener);
    }

    @Override
    public void removeListener(ConnectionListener listener) {
        connector.removeConnectionListener(listener);
    }

    /**
     * The URI appears only in this description; listeners get the URI from the connector itself.
     */
    @Override
    public String toString() {
        return "connection to " + uri;
    }
}

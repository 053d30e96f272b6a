package com.torronix.enterprise.testacceleration.client.connector;

/**
 * A listener of the connection to the server, as the client's listeners are.
 */
public interface Connector extends ConnectionListener {
}

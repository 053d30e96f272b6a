package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.time.Duration;

/**
 * Adds to the HTTP request that opens a WebSocket connection.
 */
public interface UpgradeRequestCustomizer {

    /**
     * Each method returns the customizer, so calls can be chained.
     */
    UpgradeRequestCustomizer timeout(Duration duration);

    UpgradeRequestCustomizer header(String name, String value);

    UpgradeRequestCustomizer subprotocol(String subprotocol);
}

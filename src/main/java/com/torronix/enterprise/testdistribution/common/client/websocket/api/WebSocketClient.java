package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Opens WebSocket connections to a server.
 */
public interface WebSocketClient extends AutoCloseable {

    /**
     * Completes when the handshake succeeded; the listener hears of everything that follows.
     */
    CompletableFuture<Void> connect(URI serverUrl, WebSocketListener listener, PingConfig pingConfig, PingLogger pingLogger, Consumer<UpgradeRequestCustomizer> upgradeRequestConfigurer);

    /**
     * Whether the client has been closed.
     */
    boolean isClosed();

    @Override
    void close();
}

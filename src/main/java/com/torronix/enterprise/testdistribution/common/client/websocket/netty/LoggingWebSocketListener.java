/*
 * Wraps a WebSocketListener and passes every callback straight to the delegate; only onError adds
 * behaviour. On an error it first writes the channel events held in the WebSocketEventLogger given
 * at construction to the warning log, then forwards the error. The buffer is shared with the
 * caller that supplied it, so whatever that caller has recorded up to the error is what gets
 * dumped.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.netty;

import com.torronix.enterprise.java.functional.Outcome;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.HandshakeEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketSession;

import java.nio.ByteBuffer;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LoggingWebSocketListener implements WebSocketListener {

    private static final Logger log = LoggerFactory.getLogger(LoggingWebSocketListener.class);

    private final WebSocketEventLogger eventBuffer;
    private final WebSocketListener delegate;

    LoggingWebSocketListener(WebSocketEventLogger channelEventsBuffer, WebSocketListener delegate) {
        this.eventBuffer = channelEventsBuffer;
        this.delegate = delegate;
    }

    @Override
    public void onFailure(Outcome<HandshakeEvent, Throwable> failure) {
        delegate.onFailure(failure);
    }

    @Override
    public void onOpen(WebSocketSession connection) {
        delegate.onOpen(connection);
    }

    @Override
    public void onBinary(Supplier<ByteBuffer> messageSupplier) {
        delegate.onBinary(messageSupplier);
    }

    @Override
    public void onPong(Supplier<ByteBuffer> messageSupplier) {
        delegate.onPong(messageSupplier);
    }

    @Override
    public void onError(Throwable error) {
        // Logging before forwarding means the dump is written even if the delegate's onError
        // throws.
        logRecentEvents(error);
        delegate.onError(error);
    }


    // Dumps the buffered channel events once, then empties the buffer
    private void logRecentEvents(Throwable error) {
        Collection<WebSocketEventLogger.ChannelEvent> channelEvents = eventBuffer.events();
        // With an empty buffer nothing is logged at all, not even the error itself.
        if (!channelEvents.isEmpty()) {
            // The error is an extra argument after the single placeholder, so SLF4J logs its stack
            // trace. For example, three buffered events give "Logging last 3 channel events on
            // error", then the trace.
            log.warn("Logging last {} channel events on error", channelEvents.size(), error);
            channelEvents.forEach(LoggingWebSocketListener::logEvent);
            channelEvents.clear();
        }
    }

    private static void logEvent(WebSocketEventLogger.ChannelEvent e) {
        // ISO_INSTANT needs a timestamp that carries instant seconds, such as an Instant, and
        // prints it in UTC with a trailing Z.
        log.warn("[{}] {}", DateTimeFormatter.ISO_INSTANT.format(e.timestamp()), e.message());
    }

    @Override
    public void onClose(int code, String reason) {
        delegate.onClose(code, reason);
    }

    @Override
    public void onClosed() {
        delegate.onClosed();
    }


}

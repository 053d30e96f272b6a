/*
 * Netty handler that notes each activation, deactivation, inbound read and outbound write with the
 * clock's time, then passes the event on unchanged. The notes sit in a deque that keeps only the
 * latest hundred.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.netty;

import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelDuplexHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelHandlerContext;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelPromise;

import java.time.Clock;
import java.time.Instant;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Keeps the last events of a connection, what was read and written and when, so that they can be
 * logged when the connection fails.
 */
class WebSocketEventLogger extends ChannelDuplexHandler {

    /**
     * Upper bound on kept events; the oldest are dropped first.
     */
    private static final int MAX_EVENTS = 100;

    private final Clock clock;
    /**
     * A concurrent deque lets events() be iterated while records are still being added, since its
     * iterators do not throw on concurrent change.
     */
    private final ConcurrentLinkedDeque<ChannelEvent> events = new ConcurrentLinkedDeque<>();

    WebSocketEventLogger(Clock clock) {
        this.clock = clock;
    }

    /**
     * Returns the live deque, not a copy, so what a caller sees can still change while it
     * iterates.
     */
    Collection<ChannelEvent> events() {
        return events;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Recording comes before super, so the event is noted even if a later handler throws.
        record("active");
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        record("inactive");
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only the message's simple class name is kept, never its content.
        record("read " + msg.getClass().getSimpleName());
        super.channelRead(ctx, msg);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        record("write " + msg.getClass().getSimpleName());
        super.write(ctx, msg, promise);
    }

    /**
     * Each record is appended first and trimmed after: the 101st event makes the size 101, which
     * is over 100, so the oldest is removed and 100 remain.
     */
    private void record(String message) {
        events.addLast(new ChannelEvent(clock.instant(), message));
        if (events.size() > MAX_EVENTS) {
            events.pollFirst();
        }
    }

    /**
     * One event of the connection.
     */
    static final class ChannelEvent {

        private final Instant timestamp;
        private final String message;

        ChannelEvent(Instant timestamp, String message) {
            this.timestamp = timestamp;
            this.message = message;
        }

        Instant timestamp() {
            return timestamp;
        }

        String message() {
            return message;
        }
    }
}

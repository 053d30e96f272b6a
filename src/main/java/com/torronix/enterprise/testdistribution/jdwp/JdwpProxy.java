/*
 * Relays JDWP traffic over TCP, either by connecting out to an address or by binding a server
 * socket there and accepting a peer. connect and listen both build a pipeline per socket through
 * createHandshake. In that pipeline the handshaker exchanges the fixed greeting and then removes
 * itself. Later bytes are grouped into packets and handed to the listener, while the returned
 * connection writes packets back through the encoder. All sockets and timers run on one event-loop
 * thread, and close shuts them and that thread down.
 */
package com.torronix.enterprise.testdistribution.jdwp;

import com.torronix.enterprise.java.concurrent.ThreadPools;
import com.torronix.enterprise.testdistribution.common.channel.PayloadCodec;
import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.AbstractBootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.Bootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.ServerBootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBuf;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.Unpooled;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.Channel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelFuture;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelHandlerContext;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelInboundHandlerAdapter;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelInitializer;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelOption;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelPipeline;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.EventLoopGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.SimpleChannelInboundHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.group.ChannelGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.group.DefaultChannelGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.nio.NioEventLoopGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.SocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.nio.NioServerSocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.nio.NioSocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.ByteToMessageDecoder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.CorruptedFrameException;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.MessageToByteEncoder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.ReplayingDecoder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.logging.ByteBufFormat;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.logging.LogLevel;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.logging.LoggingHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.DefaultThreadFactory;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.EventExecutorGroup;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.GlobalEventExecutor;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.ScheduledFuture;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class JdwpProxy implements AutoCloseable {

    /**
     * Marker user event, fired once per channel after a successful handshake and seen by
     * ProxyEventHandler to turn on listener callbacks.
     */
    private static final class HandshakeCompleted {

        private static final HandshakeCompleted INSTANCE = new HandshakeCompleted();

    }

    /**
     * A single thread, so every channel handler and timeout task of this proxy runs serially on
     * it; plain fields in handlers need no locking.
     */
    private final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("develocity-jdwp-proxy"));
    private final ChannelGroup activeChannels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    private final InetSocketAddress address;
    /**
     * Milliseconds shared as the TCP connect timeout and the handshake timeout; empty means
     * neither is bounded.
     */
    final OptionalInt handshakeTimeout;
    private final JdwpProxyListener listener;

    public JdwpProxy(InetSocketAddress address, Optional<Duration> timeout, JdwpProxyListener listener) {
        this.address = address;
        // Math.toIntExact throws ArithmeticException for durations above Integer.MAX_VALUE
        // milliseconds rather than truncating them.
        this.handshakeTimeout = timeout.map(duration -> OptionalInt.of(Math.toIntExact(duration.toMillis()))).orElseGet(OptionalInt::empty);
        this.listener = listener;
    }

    public synchronized CompletableFuture<JdwpConnection> connect() {
        // The returned future completes only after the socket connects and the greeting has been
        // exchanged; a connect failure or cancellation reaches the caller without the handshake
        // being waited on.
        PendingConnection pending = createHandshake(this::connectClient);
        return toCompletableFuture(pending.channelFuture).thenCompose(channel -> pending.handshakeFuture);
    }

    /**
     * Completes once the bind succeeds; the handshake timeout is armed only when start() is
     * called, so time spent before that does not count.
     */
    public synchronized CompletableFuture<JdwpConnection2> listen() {
        PendingConnection pending = createHandshake(this::bindServer);
        return toCompletableFuture(pending.channelFuture).thenApply(channel -> new JdwpConnection2() {
            @Override
            public CompletableFuture<JdwpConnection> start() {
                // On timeout the listening server channel is closed, not an accepted child.
                scheduleTimeout(handshakeTimeout, pending.handshakeFuture, channel.eventLoop(), channel::close);
                return pending.handshakeFuture;
            }
        });
    }

    private ChannelFuture connectClient(ChannelHandler handler) {
        // join waits only until connect() returns its ChannelFuture, not until the socket is
        // connected; exceptions arrive wrapped in CompletionException.
        ExecutorService service = ThreadPools.singleThreadExecutor("develocity-jdwp-proxy-connect");
        try {
            // the connect call is made from a separate, short-lived thread
            return CompletableFuture.supplyAsync(() -> configureBootstrap(new Bootstrap())
                    .channel(NioSocketChannel.class)
                    .handler(handler)
                    .connect(address), service).join();
        } finally {
            service.shutdownNow();
        }

    }

    /**
     * Each accepted child channel gets the initializer, so all children of one listen() share one
     * handshake future, and only the first to complete it wins.
     */
    private ChannelFuture bindServer(ChannelHandler childHandler) {
        return configureBootstrap(new ServerBootstrap())
                .channel(NioServerSocketChannel.class)
                .childHandler(childHandler)
                .bind(address);
    }

    private <B extends AbstractBootstrap<B, C>, C extends Channel> B configureBootstrap(B bootstrap) {
        bootstrap.group(eventLoopGroup);
        // For a ServerBootstrap this option lands on the listening channel, not on accepted
        // children.
        handshakeTimeout.ifPresent(timeout -> bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeout));
        return bootstrap;
    }

    private PendingConnection createHandshake(Function<ChannelHandler, ChannelFuture> channelCreator) {
        // Once shutdown has begun no new channel can be registered on the loop, so the request is
        // refused up front.
        if (isClosed()) {
            throw new RejectedExecutionException("proxy is closed");
        }
        CompletableFuture<JdwpConnection> handshakeFuture = new CompletableFuture<>();
        ChannelFuture channelFuture = channelCreator.apply(new PipelineInitializer(handshakeFuture));
        return new PendingConnection(handshakeFuture, channelFuture);
    }

    static class PendingConnection {

        final CompletableFuture<JdwpConnection> handshakeFuture;
        final ChannelFuture channelFuture;

        PendingConnection(CompletableFuture<JdwpConnection> handshakeFuture, ChannelFuture channelFuture) {
            this.handshakeFuture = handshakeFuture;
            this.channelFuture = channelFuture;
        }

    }

    /**
     * Closes tracked sockets first, then the loop; the bind or server channel itself is stopped
     * with the event loop.
     */
    @Override
    public synchronized void close() {
        // close all active connections
        activeChannels.close().awaitUninterruptibly();
        // remove already closed channels
        activeChannels.clear();
        // Zero quiet period with a 15 second ceiling: shutdown starts at once, yet queued tasks
        // may still run.
        eventLoopGroup.shutdownGracefully(0, 15, TimeUnit.SECONDS);
        // Waiting for termination from the loop's own thread would block the thread that has to
        // finish terminating, so the wait is skipped there.
        if (!eventLoopGroup.next().inEventLoop()) {
            eventLoopGroup.terminationFuture().syncUninterruptibly();
        }
    }

    public boolean isClosed() {
        return eventLoopGroup.isShuttingDown();
    }

    /**
     * Maps Netty's three outcomes onto a CompletableFuture: success yields the channel,
     * cancellation cancels, failure completes with the cause.
     */
    private static CompletableFuture<Channel> toCompletableFuture(ChannelFuture channelFuture) {
        CompletableFuture<Channel> future = new CompletableFuture<>();
        channelFuture.addListener(completed -> {
            if (completed.isSuccess()) {
                future.complete(channelFuture.channel());
            } else if (completed.isCancelled()) {
                future.cancel(true);
            } else {
                future.completeExceptionally(completed.cause());
            }
        });
        return future;
    }

    /**
     * An empty timeout schedules nothing, leaving the future to wait indefinitely. Otherwise
     * completing the future by any path cancels the pending task without interrupting it.
     */
    static void scheduleTimeout(OptionalInt timeoutMillis, CompletableFuture<?> future, EventExecutorGroup executor, Runnable onTimeout) {
        timeoutMillis.ifPresent(millis -> {
            ScheduledFuture timeoutTask = executor.schedule(() -> {
                future.completeExceptionally(new IOException("Timed out waiting for JDWP client to connect"));
                onTimeout.run();
            }, millis, TimeUnit.MILLISECONDS);
            future.whenComplete((result, error) -> timeoutTask.cancel(false));
        });
    }

    private class PipelineInitializer extends ChannelInitializer {

        private final CompletableFuture<JdwpConnection> handshakeFuture;

        PipelineInitializer(CompletableFuture<JdwpConnection> handshakeFuture) {
            this.handshakeFuture = handshakeFuture;
        }

        /**
         * Order matters: logging sees raw bytes, the handshaker consumes the greeting before the
         * packet decoder can read it, and the notifier sits last to get decoded packets.
         */
        protected void initPipeline(SocketChannel channel) {
            ChannelPipeline pipeline = channel.pipeline();
            addLoggingHandler(pipeline);
            pipeline.addLast("active-channel-tracker", new ActiveChannelTracker(activeChannels));
            pipeline.addLast("jdwp-handshaker", new JdwpHandshaker(handshakeFuture, handshakeTimeout));
            pipeline.addLast("jdwp-packet-decoder", new PacketDecoder());
            pipeline.addLast("jdwp-packet-encoder", new PacketEncoder());
            pipeline.addLast("jdwp-notifier", new ProxyEventHandler(listener));
        }

        private void addLoggingHandler(ChannelPipeline pipeline) {
            // Both properties are read each time a pipeline is built; a name that is not an enum
            // constant makes valueOf throw IllegalArgumentException.
            pipeline.addLast("logging", new LoggingHandler(
                    LogLevel.valueOf(System.getProperty("develocity.jdwpProxy.logging.level", LogLevel.DEBUG.name())),
                    ByteBufFormat.valueOf(System.getProperty("develocity.jdwpProxy.logging.byteBufFormat", ByteBufFormat.SIMPLE.name()))
            ));
        }

        @Override
        protected void initChannel(Channel channel) throws Exception {
            initPipeline((SocketChannel) channel);
        }

    }

    /**
     * Keeps activeChannels holding exactly the connected sockets so close() can shut them all.
     */
    private static class ActiveChannelTracker extends ChannelInboundHandlerAdapter {

        private final ChannelGroup channels;

        ActiveChannelTracker(ChannelGroup activeChannels) {
            this.channels = activeChannels;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            channels.add(ctx.channel());
            super.channelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // Removal comes after forwarding so later handlers still see the event while the
            // channel is tracked.
            super.channelInactive(ctx);
            channels.remove(ctx.channel());
        }

    }

    /**
     * ReplayingDecoder re-runs decode from the start whenever a read needs more bytes than have
     * arrived, so decode only completes once all greeting bytes are buffered.
     */
    private static class JdwpHandshaker extends ReplayingDecoder<Void> {

        private final byte[] handshakeBytes = "JDWP-Handshake".getBytes(StandardCharsets.UTF_8);
        private final CompletableFuture<JdwpConnection> handshakeFuture;
        private final OptionalInt timeoutMillis;

        JdwpHandshaker(CompletableFuture<JdwpConnection> handshakeFuture, OptionalInt handshakeTimeoutMillis) {
            this.handshakeFuture = handshakeFuture;
            this.timeoutMillis = handshakeTimeoutMillis;
        }

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            // A timeout, mismatch, close or cancel all complete the future exceptionally, so each
            // path ends with this channel closed. In listen mode the future is shared, so a
            // failure closes every child registered on it.
            handshakeFuture.whenComplete((result, error) -> {
                if (error != null) {
                    // close the channel when the handshake fails
                    ctx.close();
                }
            });
        }

        @Override
        public void channelActive(final ChannelHandlerContext ctx) throws Exception {
            // Written from this context, so the bytes travel toward the head and skip the packet
            // encoder further down the pipeline.
            ctx.writeAndFlush(Unpooled.wrappedBuffer(handshakeBytes));
            scheduleTimeout(timeoutMillis, handshakeFuture, ctx.executor(), ctx::close);
            super.channelActive(ctx);
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            // Reads exactly as many bytes as were sent, e.g. 14 for this greeting; any extra bytes
            // stay buffered for the next handler.
            byte[] bytes = new byte[handshakeBytes.length];
            in.readBytes(bytes);
            // Removed only once the whole reply was read. The removal takes effect after decode
            // returns, so the handshake future below is completed before handlerRemoved0 tries to
            // cancel it, and any bytes after the handshake go on to the packet decoder.
            ctx.pipeline().remove(this);
            if (Arrays.equals(bytes, handshakeBytes)) {
                // complete returns false when the future is already done, for example after a
                // timeout or in a second child under listen, so the event is fired only by the
                // channel that won. The connection writes through the pipeline's tail, so its
                // messages pass through PacketEncoder.
                if (handshakeFuture.complete(ctx.pipeline()::writeAndFlush)) {
                    ctx.fireUserEventTriggered(HandshakeCompleted.INSTANCE);
                }
            } else {
                IOException e = new IOException("Unexpected handshake message: " + Arrays.toString(bytes));
                handshakeFuture.completeExceptionally(e);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // A no-op when the handshake already finished, since a completed future ignores this.
            handshakeFuture.completeExceptionally(new IOException("Connection closed before handshake completed"));
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // Before the handshake ends the error is absorbed into the future, which then closes
            // the channel; afterwards it is passed on to later handlers.
            if (!handshakeFuture.completeExceptionally(cause)) {
                super.exceptionCaught(ctx, cause);
            }
        }

        @Override
        protected void handlerRemoved0(ChannelHandlerContext ctx) {
            // has no effect if the handshake has already completed
            handshakeFuture.cancel(true);
        }

    }

    /**
     * Buffers bytes until at least one whole length-prefixed frame is present, then emits all
     * complete frames read so far as one packet.
     */
    private static class PacketDecoder extends ByteToMessageDecoder {

        // the smallest payload packet is 11 bytes and contains:
        // - length (4)
        // - id (4)
        // - flags (1)
        // - commandSet (1)
        // - command (1)
        private static final int MIN_PAYLOAD_SIZE = 11;

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            // Fewer bytes than the smallest packet cannot hold a full frame, so nothing is read
            // yet.
            if (in.readableBytes() < MIN_PAYLOAD_SIZE) {
                return;
            }

            int offset = 0;
            // Walks frames by their length prefixes without moving the reader index. With 30 bytes
            // holding frames of 11 and 15 bytes, offset goes 0, 11, 26; the next prefix asks for
            // more than the remaining 4 bytes, so 26 bytes are consumed.
            while (true) {
                if (in.readableBytes() - offset < Integer.BYTES) {
                    break;
                }
                // each packet starts with its total length
                int frameLength = in.getInt(in.readerIndex() + offset);
                // Also rejects negative lengths; the exception travels to ProxyEventHandler, which
                // closes the channel.
                if (frameLength < MIN_PAYLOAD_SIZE) {
                    throw new CorruptedFrameException("Invalid JDWP packet length: " + frameLength);
                }
                if (in.readableBytes() - offset < frameLength) {
                    break;
                }
                offset += frameLength;
            }
            // With offset 0 nothing is consumed, and ByteToMessageDecoder calls decode again when
            // more data arrives.
            if (offset > 0) {
                byte[] frame = new byte[offset];
                in.readBytes(frame);
                out.add(JdwpPacket.create(PayloadCodec.decode(frame)));
            }
        }

    }

    /**
     * As a raw type it accepts every outbound message, so anything written through the pipeline
     * tail must be a JdwpPacket or the cast fails.
     */
    private static class PacketEncoder extends MessageToByteEncoder {

        protected void encodePacket(ChannelHandlerContext ctx, JdwpPacket msg, ByteBuf out) {
            out.writeBytes(msg.getPayload().bytes());
        }

        @Override
        protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
            encodePacket(ctx, (JdwpPacket) msg, out);
        }

    }

    private static class ProxyEventHandler extends SimpleChannelInboundHandler {

        private final JdwpProxyListener listener;

        /**
         * Only touched on this channel's event-loop thread; it gates listener callbacks so
         * failures before the handshake reach the handshake future instead.
         */
        private boolean handshakeComplete;

        ProxyEventHandler(JdwpProxyListener listener) {
            this.listener = listener;
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object event) throws Exception {
            if (event instanceof HandshakeCompleted) {
                handshakeComplete = true;
                // Thrown after the flag is set, so Netty routes it to exceptionCaught below, which
                // reports it through onError and closes the channel.
                if (isSimulatedErrorEnabled()) {
                    throw new RuntimeException("Simulated error");
                }
            } else {
                super.userEventTriggered(ctx, event);
            }
        }

        private static boolean isSimulatedErrorEnabled() {
            // parseBoolean is true only for "true" ignoring case; an unset variable gives null and
            // so false.
            return Boolean.parseBoolean(System.getenv("DEVELOCITY_JDWP_PROXY_SIMULATE_ERROR"));
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // A connection that never finished its handshake produces no onClosed call.
            if (handshakeComplete) {
                listener.onClosed();
            }
            super.channelInactive(ctx);
        }

        protected void handlePacket(ChannelHandlerContext ctx, JdwpPacket msg) {
            listener.onPacket(msg);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            if (handshakeComplete) {
                listener.onError(cause);
            }
            ctx.close();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            // The cast holds because PacketDecoder is the only handler before this one that emits
            // messages.
            handlePacket(ctx, (JdwpPacket) msg);
        }

    }

}

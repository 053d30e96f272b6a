/*
 * Opens WebSocket client connections with Netty, sharing one two-thread NIO event loop group and
 * one channel group across every connection made by a client instance. connect builds a Bootstrap
 * whose PipelineInitializer installs, per connection, an optional event logger, an optional HTTP
 * proxy, optional TLS, the HTTP codec and aggregator, and then the frame, handshake-response,
 * protocol and session handlers. The future returned by connect completes only after both the TCP
 * connect and the upgrade handshake succeed, when ClientSessionHandler inserts the PingHandler and
 * passes a ClientSession to the listener. close closes all tracked channels and then shuts the
 * event loop down, after which connect returns a failed future.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.netty;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.java.concurrent.ThreadPools;
import com.torronix.enterprise.java.functional.Outcome;
import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.enterprise.java.proxy.ProxyConfig;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.HandshakeEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.PingConfig;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.PingLogger;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.UpgradeRequestCustomizer;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketClient;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketSession;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketSession.MessageProducer;
import com.torronix.scan.plugin.internal.dep.io.netty.bootstrap.Bootstrap;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBuf;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBufOutputStream;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.ByteBufUtil;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.PooledByteBufAllocator;
import com.torronix.scan.plugin.internal.dep.io.netty.buffer.Unpooled;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.Channel;
import com.torronix.scan.plugin.internal.dep.io.netty.channel.ChannelFuture;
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
import com.torronix.scan.plugin.internal.dep.io.netty.channel.socket.nio.NioSocketChannel;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.DefaultHttpHeaders;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.FullHttpResponse;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpClientCodec;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpHeaderNames;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpHeaders;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpObjectAggregator;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpResponseStatus;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.HttpUtil;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketClientHandshakeException;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketClientProtocolConfig;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketFrame;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.flush.FlushConsolidationHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.proxy.HttpProxyHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.ssl.SslContextBuilder;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.ssl.SslHandler;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.DefaultThreadFactory;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.GlobalEventExecutor;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.ScheduledFuture;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.net.ssl.SSLException;

/**
 * WebSocketClient whose instances own their event loop threads, so each instance must be closed to
 * release them; configuration is fixed at build time.
 */
public class NettyWebSocketClient implements WebSocketClient {

    /**
     * Entry point for configuration; the header list is copied when the client is built, not here.
     */
    public static ClientBuilder builder(UserAgent userAgent, List<HttpHeader> additionalHeaders, Clock clock) {
        return new ClientBuilder(userAgent, additionalHeaders, clock);
    }

    /**
     * Mutable configuration holder read once by the private client constructor; the connect
     * timeout keeps its 5 second default here.
     */
    public static class ClientBuilder {
        private final UserAgent userAgent;
        private final List<HttpHeader> additionalHeaders;
        private final Clock clock;
        private boolean insecure = false;
        private Duration connectTimeout = Duration.ofSeconds(5);
        /**
         * Null means connections go directly to the server with no proxy handler in the pipeline.
         */
        ProxyConfig proxyConfig = null;

        /**
         * Package-private, so code outside the package obtains a builder through
         * NettyWebSocketClient.builder.
         */
        ClientBuilder(UserAgent userAgent, List<HttpHeader> additionalHeaders, Clock clock) {
            this.userAgent = userAgent;
            this.additionalHeaders = additionalHeaders;
            this.clock = clock;
        }

        /**
         * When true, TLS connections accept any server certificate because the SSL context gets an
         * insecure trust manager.
         */
        public ClientBuilder insecure(boolean value) {
            this.insecure = value;
            return this;
        }

        public ClientBuilder proxy(ProxyConfig value) {
            this.proxyConfig = value;
            return this;
        }

        /**
         * Each call creates a new client with its own event loop group, so two builds mean two
         * independent thread pools.
         */
        public NettyWebSocketClient build() {
            return new NettyWebSocketClient(this);
        }
    }

    /**
     * Two event loop threads serve all connections of this client, so slow listener callbacks or
     * message producers delay I/O for every other connection on the same thread.
     */
    private final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(2, new DefaultThreadFactory("develocity-websocket-client"));

    /**
     * Holds the connected channels so close can shut them all; WebSocketFrameHandler adds a
     * channel when it becomes active and removes it when it goes inactive.
     */
    private final ChannelGroup channelGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    private final boolean insecure;
    private final UserAgent userAgent;
    private final Duration connectTimeout;
    private final ProxyConfig proxyConfig;
    private final List<HttpHeader> additionalHeaders;
    private final Clock clock;

    private NettyWebSocketClient(ClientBuilder builder) {
        this.insecure = builder.insecure;
        this.userAgent = builder.userAgent;
        this.connectTimeout = builder.connectTimeout;
        this.proxyConfig = builder.proxyConfig;
        // Copying into a new list means later changes to the caller's list do not alter the
        // headers sent on future handshakes.
        this.additionalHeaders = Collections.unmodifiableList(new ArrayList<>(builder.additionalHeaders));
        this.clock = builder.clock;
    }

    /**
     * Synchronized with close, so a connect cannot begin setting up a bootstrap while close is
     * shutting the event loop down.
     */
    @Override
    public synchronized CompletableFuture<Void> connect(URI serverUrl, WebSocketListener listener, PingConfig pingConfig, PingLogger pingLogger, Consumer<UpgradeRequestCustomizer> upgradeRequestConfigurer) {
        // isClosed turns true as soon as shutdown begins, so a connect racing a finished close
        // fails fast with a future instead of throwing.
        if (isClosed()) {
            return Cancellations.failed(new RejectedExecutionException("client is closed"));
        }
        // Completed or failed later by ClientSessionHandler on the event loop, once the upgrade
        // succeeds, times out or errors.
        CompletableFuture<Void> handshakeFuture = new CompletableFuture<>();
        ChannelFuture connectionFuture = connectChannel(serverUrl, listener, handshakeFuture, pingConfig, pingLogger, upgradeRequestConfigurer);
        // The TCP connect must succeed first; only then does the result follow the handshake
        // future, so a refused connection fails the result without waiting for a handshake.
        CompletableFuture<Void> handshake = FutureUtils.toCompletableFuture(connectionFuture)
            .thenCompose(__ -> handshakeFuture);

        // Only a cancellation of the returned future is propagated back to the pending connect
        // attempt; normal failures leave the channel to be torn down by its own handlers.
        handshake.whenComplete((__, cause) -> {
            if (Cancellations.isCancellation(cause)) {
                connectionFuture.cancel(true);
            }
        });
        return handshake;
    }

    /**
     * Runs the Bootstrap setup on a fresh single thread and blocks the caller until
     * Bootstrap.connect has returned its ChannelFuture, which happens before the TCP connection
     * itself is established; an exception thrown while building surfaces through join.
     */
    private ChannelFuture connectChannel(URI serverUrl, WebSocketListener listener, CompletableFuture<Void> handshakeFuture, PingConfig pingConfig, PingLogger pingLogger, Consumer<UpgradeRequestCustomizer> upgradeRequestConfigurer) {
        ExecutorService singleThreadExecutor = ThreadPools.singleThreadExecutor("develocity-websocket-client-connect");
        try {
            return CompletableFuture
                .supplyAsync(() -> new Bootstrap()
                    .group(eventLoopGroup)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.ALLOCATOR, new PooledByteBufAllocator(false)) // prefer heap allocations
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, Math.toIntExact(connectTimeout.toMillis()))
                    .handler(new PipelineInitializer(serverUrl, listener, handshakeFuture, new PingHandler(pingConfig, pingLogger), upgradeRequestConfigurer))
                    .connect(serverUrl.getHost(), resolvePort(serverUrl)), singleThreadExecutor)
                .join();
        } finally {
            // In finally so the helper thread is stopped even when join throws.
            singleThreadExecutor.shutdownNow();
        }
    }

    /**
     * Built once per connection and holds that connection's URI, listener, handshake future and
     * ping handler, since the pipeline is only created when the channel registers.
     */
    private class PipelineInitializer extends ChannelInitializer<SocketChannel> {

        private final URI serverUri;
        private final WebSocketListener listener;
        private final CompletableFuture<Void> handshakeFuture;
        private final PingHandler pinger;
        private final Consumer<UpgradeRequestCustomizer> upgradeRequestConfigurer;

        PipelineInitializer(URI serverUrl, WebSocketListener listener, CompletableFuture<Void> handshakeFuture, PingHandler webSocketPinger, Consumer<UpgradeRequestCustomizer> upgradeRequestConfigurer) {
            this.serverUri = serverUrl;
            this.listener = listener;
            this.handshakeFuture = handshakeFuture;
            this.pinger = webSocketPinger;
            this.upgradeRequestConfigurer = upgradeRequestConfigurer;
        }

        /**
         * Order matters: the proxy handler sits nearest the socket so TLS runs end to end with the
         * server through the tunnel, and the aggregator collects the upgrade response up to
         * 1048576 bytes into one FullHttpResponse. Inbound messages pass the frame handler first
         * (it ignores non-frame messages), then the handshake response handler, then Netty's
         * protocol handler and finally the session handler.
         */
        protected void initPipeline(SocketChannel channel) throws Exception {
            ChannelPipeline pipeline = channel.pipeline();

            WebSocketListener loggingListener = addEventLogger(pipeline, listener);
            addProxyHandler(pipeline);
            addSslHandler(channel);
            pipeline.addLast(new HttpClientCodec());
            pipeline.addLast(new HttpObjectAggregator(1024 * 1024));

            // Handle WebSocket frames
            pipeline.addLast("websocket-frame-handler", new WebSocketFrameHandler(loggingListener, channelGroup));
            // Handle initial handshake response
            pipeline.addLast(new HandshakeResponseHandler());
            // Handle WebSocket handshake
            pipeline.addLast(new WebSocketClientProtocolHandler(buildHandshakeConfig()));
            // Handle WebSocket state
            pipeline.addLast(new ClientSessionHandler(loggingListener, handshakeFuture, pinger));
        }

        /**
         * Enabled only by the named JVM system property; the logger is then placed first in the
         * pipeline and the listener is wrapped so the logger also sees listener callbacks.
         */
        private WebSocketListener addEventLogger(ChannelPipeline pipeline, WebSocketListener delegate) {
            if (Boolean.getBoolean("develocity.internal.testselection.enableWebSocketEventsLogger")) {
                WebSocketEventLogger eventLogger = new WebSocketEventLogger(clock);
                pipeline.addLast(eventLogger);
                return new LoggingWebSocketListener(eventLogger, delegate);
            }
            return delegate;
        }

        /**
         * Credentials are sent only when both username and password are non-null; if either is
         * missing the proxy is contacted without authentication.
         */
        private void addProxyHandler(ChannelPipeline pipeline) {
            if (proxyConfig != null) {
                InetSocketAddress proxyAddress = new InetSocketAddress(proxyConfig.getHost(), proxyConfig.getPort());
                if (proxyConfig.getUsername() != null && proxyConfig.getPassword() != null) {
                    pipeline.addLast(new HttpProxyHandler(proxyAddress, proxyConfig.getUsername(), proxyConfig.getPassword()));
                } else {
                    pipeline.addLast(new HttpProxyHandler(proxyAddress));
                }
            }
        }

        /**
         * Uses the same scheme check as resolvePort, so wss and https URIs get TLS and every other
         * scheme, including a missing one, stays plaintext.
         */
        private void addSslHandler(Channel channel) throws SSLException {
            if (isSecure(serverUri)) {
                channel.pipeline()
                    .addLast(newSslHandler(channel, serverUri.getHost(), resolvePort(serverUri)));
            }
        }

        /**
         * Host and port are passed to the handler so the TLS engine knows the peer it is talking
         * to; a new SSL context is built for every connection.
         */
        private SslHandler newSslHandler(Channel channel, String host, int port) throws SSLException {
            SslContextBuilder ssl = SslContextBuilder.forClient();
            if (insecure) {
                ssl.trustManager(InsecureTrustManagerFactory.INSTANCE);
            }
            return ssl.build().newHandler(channel.alloc(), host, port);
        }

        /**
         * Headers are added in order user agent, the client's additional headers, then any from
         * the customizer, using add rather than set so repeated names are all sent. Close frames
         * are not handled by Netty here so they reach WebSocketFrameHandler, UTF-8 checking of
         * text frames is off, and frame payloads may be up to Integer.MAX_VALUE bytes.
         */
        private WebSocketClientProtocolConfig buildHandshakeConfig() {
            HttpHeaders headers = new DefaultHttpHeaders();
            headers.add(HttpHeaderNames.USER_AGENT, userAgent.value());
            additionalHeaders.forEach(header -> headers.add(header.name(), header.value()));
            WebSocketClientProtocolConfig.Builder builder = WebSocketClientProtocolConfig.newBuilder()
                .webSocketUri(serverUri)
                .handleCloseFrames(false)
                .forceCloseTimeoutMillis(10_000L)
                .withUTF8Validator(false)
                .customHeaders(headers)
                .maxFramePayloadLength(Integer.MAX_VALUE);
            // The configurer runs synchronously while the channel is being initialized, once per
            // connection; header calls add to the same headers object already passed to
            // customHeaders above.
            upgradeRequestConfigurer.accept(new UpgradeRequestCustomizer() {
                @Override
                public UpgradeRequestCustomizer timeout(Duration duration) {
                    builder.handshakeTimeoutMillis(duration.toMillis());
                    return this;
                }

                @Override
                public UpgradeRequestCustomizer header(String name, String value) {
                    headers.add(name, value);
                    return this;
                }

                @Override
                public UpgradeRequestCustomizer subprotocol(String subprotocol) {
                    builder.subprotocol(subprotocol);
                    return this;
                }
            });
            return builder.build();
        }

        /**
         * Called by Netty when the channel registers, before any connection traffic, so all
         * handlers are in place when the socket becomes active.
         */
        @Override
        protected void initChannel(SocketChannel channel) throws Exception {
            initPipeline(channel);
        }
    }


    private static int resolvePort(URI serverUrl) {
        return serverUrl.getPort() == -1
            ? isSecure(serverUrl) ? 443 : 80
            : serverUrl.getPort();
    }

    /**
     * equalsIgnoreCase returns false for a null scheme, so a scheme-less URI is treated as
     * plaintext.
     */
    private static boolean isSecure(URI serverUrl) {
        return "wss".equalsIgnoreCase(serverUrl.getScheme()) || "https".equalsIgnoreCase(serverUrl.getScheme());
    }

    /**
     * Channels are closed and awaited before the event loop stops, so their close handlers still
     * run on live threads; shutdown uses no quiet period and waits up to 15 seconds for
     * termination.
     */
    @Override
    public synchronized void close() {
        channelGroup.close().awaitUninterruptibly();
        channelGroup.clear();
        eventLoopGroup.shutdownGracefully(0, 15, TimeUnit.SECONDS).syncUninterruptibly();
    }

    /**
     * Reports true from the start of shutdown, not only after the threads have terminated.
     */
    @Override
    public boolean isClosed() {
        return eventLoopGroup.isShuttingDown();
    }

    /**
     * Last inbound handler; it turns Netty handshake events into listener calls and the handshake
     * future's outcome. Its callbacks run on the channel's event loop, so its fields need no
     * synchronization.
     */
    private static class ClientSessionHandler extends ChannelInboundHandlerAdapter {

        /**
         * Set only when HandshakeResponseHandler saw a non-101 response, so a later handshake
         * exception can report the server's actual reply.
         */
        private HandshakeEvent handshakeEvent;

        private final WebSocketListener listener;
        private final CompletableFuture<Void> handshakeFuture;
        private final PingHandler pinger;

        /**
         * Gates onClosed so a listener that never received onOpen is never told the session
         * closed.
         */
        private boolean handshakeComplete;

        ClientSessionHandler(WebSocketListener listener, CompletableFuture<Void> handshakeFuture, PingHandler webSocketPinger) {
            this.listener = listener;
            this.handshakeFuture = handshakeFuture;
            this.pinger = webSocketPinger;
        }

        /**
         * Fires when the pipeline is torn down; if the handshake is still pending this cancels it,
         * which cancels the future returned by connect, while a completed future ignores the
         * cancel.
         */
        @Override
        public void handlerRemoved(ChannelHandlerContext ctx) {
            handshakeFuture.cancel(true);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (handshakeComplete) {
                listener.onClosed();
            }
            ctx.fireChannelInactive();
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            // On success a flush consolidator is put at the very front, merging up to 256 flushes
            // while no read is in progress, and the pinger goes just before the frame handler so
            // it sees every inbound frame first; adding the pinger triggers its scheduling. The
            // listener gets onOpen before the flag is set and the connect future completes.
            if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                ctx.pipeline()
                    .addFirst(new FlushConsolidationHandler(256, true))
                    .addBefore("websocket-frame-handler", "websocket-pinger", pinger);
                listener.onOpen(new ClientSession(ctx));
                handshakeComplete = true;
                handshakeFuture.complete(null);
            } else if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_TIMEOUT) {
                TimeoutException timeoutException = new TimeoutException();
                listener.onFailure(Outcome.failure(timeoutException));
                handshakeFuture.completeExceptionally(timeoutException);
            } else if (evt instanceof HandshakeEvent) {
                handshakeEvent = (HandshakeEvent) evt;
            } else {
                ctx.fireUserEventTriggered(evt);
            }
        }

        /**
         * While the {@link #handshakeFuture} is not done, errors are reported as a failure to the {@link #listener}
         * and fail the handshake; afterwards they are reported to the {@link #listener} as errors.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            if (!handshakeFuture.isDone()) {
                // For a rejected upgrade with a captured response, e.g. a 401 with a body, the
                // listener receives the response details as a successful Outcome, while the
                // handshake future still fails with the original exception.
                if (cause instanceof WebSocketClientHandshakeException && handshakeEvent != null) {
                    listener.onFailure(Outcome.success(handshakeEvent));
                } else {
                    listener.onFailure(Outcome.failure(cause));
                }
                handshakeFuture.completeExceptionally(cause);
            } else {
                listener.onError(cause);
            }
        }

        /**
         * Session handed to the listener; writes start at the session handler's position, the last
         * in the pipeline, so frames pass every outbound handler including TLS and the flush
         * consolidator.
         */
        private static class ClientSession implements WebSocketSession {

            private final ChannelHandlerContext context;

            ClientSession(ChannelHandlerContext ctx) {
                context = ctx;
            }

            @Override
            public CompletableFuture<Void> sendBinary(MessageProducer messageProducer) {
                return send(messageProducer, BinaryWebSocketFrame::new);
            }

            @Override
            public CompletableFuture<Void> sendPing(MessageProducer messageProducer) {
                return send(messageProducer, PingWebSocketFrame::new);
            }

            /**
             * The buffer is allocated on the channel's executor, then the producer fills it on
             * that same executor; if the producer throws, the buffer is released and the returned
             * future fails, otherwise the frame wraps the buffer and the future follows the write.
             * Because the producer runs on the event loop, a slow producer stalls that thread's
             * I/O.
             */
            private CompletableFuture<Void> send(MessageProducer messageProducer,
                                                 Function<ByteBuf, WebSocketFrame> frameCreator) {
                return FutureUtils
                    .submitToFuture(() -> context.channel().alloc().buffer(), this.context.executor())
                    .thenComposeAsync(buf -> {
                        try (OutputStream stream = new ByteBufOutputStream(buf)) {
                            messageProducer.produce(stream);
                        } catch (Throwable e) {
                            buf.release();
                            return Cancellations.failed(e);
                        }
                        return FutureUtils.toCompletableFuture(context.writeAndFlush(frameCreator.apply(buf)));
                    }, this.context.executor());
            }

            /**
             * Needed only when the caller wants pending writes pushed out; send already flushes
             * each frame, subject to the consolidator merging flushes.
             */
            @Override
            public void flush() {
                context.flush();
            }

            @Override
            public boolean isActive() {
                return context.channel().isActive();
            }

            /**
             * Skips closing a channel that is already closed; the close future is not waited on.
             */
            @Override
            public void close() {
                if (context.channel().isOpen()) {
                    context.close();
                }
            }
        }
    }

    /**
     * Sits before Netty's protocol handler and inspects the aggregated upgrade response exactly
     * once, because it removes itself after the first response.
     */
    private static class HandshakeResponseHandler extends SimpleChannelInboundHandler<FullHttpResponse> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpResponse response) throws Exception {
            handleHandshakeResponse(ctx, response);
        }

        protected void handleHandshakeResponse(ChannelHandlerContext ctx, FullHttpResponse response) {
            // A non-101 status is captured with its status code, MIME type, charset and body
            // bytes, and sent as a user event that travels toward the session handler, ahead of
            // the response itself.
            if (!HttpResponseStatus.SWITCHING_PROTOCOLS.equals(response.status())) {
                ctx.fireUserEventTriggered(HandshakeEvent.create(
                    response.status().code(),
                    toStringOrNull(HttpUtil.getMimeType(response)),
                    toStringOrNull(HttpUtil.getCharsetAsSequence(response)),
                    ByteBufUtil.getBytes(response.content())
                ));
            }
            // Removing first means later messages skip this handler; the retain balances the
            // automatic release SimpleChannelInboundHandler performs after channelRead0, so
            // Netty's protocol handler still receives a live response.
            ctx.pipeline().remove(this);
            ctx.fireChannelRead(response.retain());
        }

        private static String toStringOrNull(CharSequence charSequence) {
            return charSequence == null ? null : charSequence.toString();
        }
    }

    /**
     * Auto-release is on, so every frame is released after handleFrame returns and anything passed
     * on must be retained first; it is also the handler present from the start that registers the
     * channel with the client's channel group.
     */
    private static class WebSocketFrameHandler extends SimpleChannelInboundHandler<WebSocketFrame> {

        private final WebSocketListener listener;
        private final ChannelGroup activeChannels;

        WebSocketFrameHandler(WebSocketListener listener, ChannelGroup activeChannels) {
            super(true);
            this.listener = listener;
            this.activeChannels = activeChannels;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            activeChannels.add(ctx.channel());
            super.channelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // The channel is dropped from the group only after later handlers have seen the
            // inactive event.
            super.channelInactive(ctx);
            activeChannels.remove(ctx.channel());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
            handleFrame(ctx, frame);
        }

        public void handleFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
            if (frame instanceof BinaryWebSocketFrame) {
                // Listener callbacks run before the frame is released, so a listener that keeps
                // payload bytes past the call must copy them.
                dispatchPayload(frame, listener::onBinary);
            } else if (frame instanceof PongWebSocketFrame) {
                dispatchPayload(frame, listener::onPong);
                ctx.fireChannelRead(frame.retain()); // let the pinger see the pong so that it can detect timeouts
            } else if (frame instanceof CloseWebSocketFrame) {
                CloseWebSocketFrame closeFrame = (CloseWebSocketFrame) frame;
                // The listener learns the status and reason, then the channel is closed, which
                // later triggers onClosed in the session handler if the handshake had completed.
                listener.onClose(
                    closeFrame.statusCode(),
                    closeFrame.reasonText()
                );
                ctx.close();
            } else {
                // let the next handler handle this frame type
                ctx.fireChannelRead(frame.retain());
            }
        }

        /**
         * A frame without the final-fragment bit makes this throw, which Netty routes to
         * exceptionCaught and so to the listener's onError once the handshake is done.
         */
        private static void dispatchPayload(WebSocketFrame frame, Consumer<Supplier<ByteBuffer>> notifier) {
            if (!frame.isFinalFragment()) {
                throw new UnsupportedOperationException("continuation frames are not supported by this client implementation");
            }
            notifier.accept(() -> frame.content().asReadOnly().nioBuffer()); // the buffer is only valid until the frame is released
        }
    }

    /**
     * Keeps the connection alive and detects a silent server: one instance per connection,
     * inserted only after the handshake, with auto-release off because every frame is passed on.
     */
    private static class PingHandler extends SimpleChannelInboundHandler<WebSocketFrame> {

        private final PingWebSocketFrame pingFrame = new PingWebSocketFrame(Unpooled.EMPTY_BUFFER);
        private final PingConfig pingConfig;
        private final PingLogger pingLogger;

        /**
         * Starts true so the first scheduled tick sends a ping instead of reporting a timeout.
         */
        private boolean pongReceived = true;

        /**
         * Stays null when pinging is disabled, but then the handler removes itself and
         * channelInactive is never reached here.
         */
        private ScheduledFuture<?> pingTask;

        PingHandler(PingConfig config, PingLogger logger) {
            super(false); // frames are passed on, not released here
            this.pingConfig = config;
            this.pingLogger = logger;
        }

        /**
         * Runs when the session handler inserts this handler; the task runs on the channel's own
         * executor, so it never races channelRead0. With an initial delay of 10s and a period of
         * 30s, the first ping goes out 10s after the handshake and then every 30s.
         */
        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            if (pingConfig.isEnabled()) {
                pingTask = ctx.executor().scheduleAtFixedRate(
                    () -> sendPing(ctx),
                    pingConfig.initialDelay().toMillis(),
                    pingConfig.period().toMillis(),
                    TimeUnit.MILLISECONDS
                );
            } else {
                ctx.pipeline().remove(this);
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
            handlePong(ctx, frame);
        }

        /**
         * Any inbound frame, not just a pong, resets the flag, so regular server traffic counts as
         * a sign of life; only pongs are logged.
         */
        public void handlePong(ChannelHandlerContext ctx, WebSocketFrame frame) {
            pongReceived = true;
            if (frame instanceof PongWebSocketFrame) {
                pingLogger.onPong(ctx.channel().remoteAddress());
            }
            ctx.fireChannelRead(frame);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            // Stops further pings once the channel is gone, so the scheduled task does not outlive
            // the connection.
            Objects.requireNonNull(pingTask).cancel(true);
            ctx.fireChannelInactive();
        }

        /**
         * Each tick checks whether anything arrived since the previous ping: if so it clears the
         * flag and pings again, otherwise the server missed a whole period and the channel is
         * closed. With a 30s period, a ping at t=0 followed by silence closes the connection at
         * t=30; on an inactive channel a tick does nothing.
         */
        private void sendPing(ChannelHandlerContext ctx) {
            if (ctx.channel().isActive()) {
                SocketAddress address = ctx.channel().remoteAddress();
                if (pongReceived) {
                    pongReceived = false;
                    pingLogger.onPing(address);
                    ctx.channel().writeAndFlush(pingFrame)
                        .addListener(future -> {
                            if (future.cause() != null) {
                                pingLogger.onPingFailed(address, future.cause());
                            }
                        });
                } else {
                    pingLogger.onPongTimeout(address);
                    ctx.close()
                        .addListener(future -> {
                            if (future.cause() != null) {
                                pingLogger.onPongFailed(address, future.cause());
                            }
                        });
                }
            }
        }
    }
}

/*
 * Opens a WebSocket connection through the client and carries several typed message channels over
 * it. connect builds a fresh SocketHandler for each attempt. The handler records any handshake
 * outcome, hands the connect listener a Session once the socket is open, routes each incoming
 * binary frame by its leading channel id to the matching Channel, and passes errors and
 * termination on to the listener. A Channel encodes outgoing messages as channel id followed by
 * message body, using a pooled Output, and decodes incoming ones for its listeners. The handler's
 * closed flag is shared by the session and all its channels.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.java.functional.Outcome;
import com.torronix.enterprise.kryo.pool.Pools;
import com.torronix.enterprise.testdistribution.common.channel.ChannelCodec;
import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.channel.MessageCodec;
import com.torronix.enterprise.testdistribution.common.channel.MessageProtocol;
import com.torronix.enterprise.testdistribution.common.channel.ProtocolVersion;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.HandshakeEvent;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.PingConfig;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.UpgradeRequestCustomizer;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketClient;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.WebSocketSession;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.ByteBufferInput;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.util.Pool;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.CodecException;
import com.torronix.scan.plugin.internal.dep.io.netty.handler.codec.http.websocketx.WebSocketClientHandshakeException;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public class WebSocketConnector implements Connector<ConnectListener> {
    private final WebSocketClient client;
    private final PingConfig pingConfig;
    private final WebSocketLogger logger;
    private final ConnectOptions options;

    public WebSocketConnector(WebSocketClient client, PingConfig pingConfig, WebSocketLogger logger, ConnectOptions options) {
        this.client = client;
        this.pingConfig = pingConfig;
        this.logger = logger;
        this.options = options;
    }

    @Override
    public CompletableFuture<Result> connect(ConnectListener connectListener) {
        // One handler per attempt, so the handshake outcome read below belongs only to this
        // attempt.
        SocketHandler socketHandler = new SocketHandler(logger, connectListener);
        return client.connect(
            options.getUri(),
            socketHandler,
            pingConfig,
            logger,
            this::configureRequest
        ).handle((result, error) -> {
            if (error == null) {
                return Result.success();
            } else {
                // The instanceof check and the rethrow below both use the unwrapped cause.
                Throwable unwrappedException = Cancellations.unwrap(error);
                // a rejected handshake is reported as a failed result instead of an exception
                if (unwrappedException instanceof WebSocketClientHandshakeException && socketHandler.failure != null && socketHandler.failure.isSuccess()) {
                    HandshakeEvent response = socketHandler.failure.getValue();
                    // Turning a rejected handshake into a Result lets RetryingConnector decide on
                    // a retry from the HTTP status code.
                    return Result.failure(new HandshakeFailure(options.getUri(), response.getStatus(), response.getMimeType(), response.getContent()));
                } else {
                    // Any other error, or a handshake exception with no recorded successful
                    // response, becomes the failure of the returned future.
                    throw new CompletionException(unwrappedException);
                }
            }
        });
    }

    @Override
    public boolean isClosed() {
        return client.isClosed();
    }

    @Override
    public URI getUri() {
        return options.getUri();
    }

    /**
     * Applied to the upgrade request: sets the subprotocol and adds every configured header.
     */
    private void configureRequest(UpgradeRequestCustomizer request) {
        request.subprotocol(options.getSubprotocol());
        options.getHeaders().forEach(request::header);
    }

    private static class SocketHandler implements WebSocketListener {
        /**
         * Zero-length buffer the shared input is reset to after each frame, so the input holds no
         * reference to the last frame's content.
         */
        private static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0);
        /**
         * Frames follow the V2 channel codec: channel id first, then the message.
         */
        private static final ChannelCodec protocol = ChannelCodec.forVersion(ProtocolVersion.V2);

        /**
         * Channels opened on this connection, keyed by id; onBinary looks up incoming frames here.
         */
        private final ConcurrentMap<ChannelId, Channel<?>> channels = new ConcurrentHashMap<>();
        private final AtomicBoolean closed = new AtomicBoolean();
        /**
         * One input object reused for every incoming frame by pointing it at that frame's buffer.
         */
        private final ByteBufferInput input = new ByteBufferInput();
        /**
         * Pool of reusable Outputs, each created with an 8192-byte buffer; the second lambda sets
         * back to null the stream that send attaches.
         */
        private final Pool<Output> outputPool = Pools.create(16, true,
            () -> new Output(8192),
            output -> output.setOutputStream(null)
        );


        private final WebSocketLogger logger;
        private final ConnectListener listener;
        /**
         * Set through onFailure and read by connect's handler. A handshake response is used only
         * when this outcome is a success.
         */
        private Outcome<HandshakeEvent, Throwable> failure;

        SocketHandler(WebSocketLogger logger, ConnectListener listener) {
            this.logger = logger;
            this.listener = listener;
        }

        @Override
        public void onFailure(Outcome<HandshakeEvent, Throwable> failure) {
            this.failure = failure;
        }

        @Override
        public void onOpen(WebSocketSession session) {
            Session sess = new Session() {

                @Override
                public <T> WebSocketChannel<T> openChannel(ChannelId channelId, Supplier<MessageProtocol<T>> messageProtocol) {
                    // Only the first call for an id creates a channel; a later call with another
                    // protocol supplier gets the existing channel, cast to the requested type.
                    return (WebSocketChannel<T>) channels.computeIfAbsent(channelId, id -> new Channel<>(channelId, session, messageProtocol));
                }

                public boolean isConnected() {
                    return session.isActive();
                }

                @Override
                public void close() {
                    // compareAndSet lets only the first close reach the session; once onClosed
                    // has set the flag, close does nothing.
                    if (closed.compareAndSet(false, true) && isConnected()) {
                        session.close();
                    }
                }
            };
            // Channels can be opened only through this session, which exists only once the socket
            // is open.
            listener.onConnected(sess);
        }

        @Override
        public void onBinary(Supplier<ByteBuffer> content) {
            input.setBuffer(content.get());
            try {
                // each frame starts with the id of the channel it belongs to
                ChannelId channelId = protocol.readChannelId(input);
                Channel<?> channel = channels.get(channelId);
                if (channel == null) {
                    // Frames whose id matches no opened channel are logged and dropped.
                    logger.logUnknownChannel(channelId);
                } else {
                    channel.receive(input);
                }
            } finally {
                input.setBuffer(EMPTY_BUFFER);
            }
        }

        @Override
        public void onPong(Supplier<ByteBuffer> content) {
        }

        @Override
        public void onError(Throwable cause) {
            // Codec errors reach the listener wrapped in WebSocketException; any other cause is
            // passed on unchanged.
            if (cause instanceof CodecException) {
                listener.onError(new WebSocketException(cause));
            } else {
                listener.onError(cause);
            }
        }

        @Override
        public void onClose(int statusCode, String reason) {
            logger.logClose(statusCode, reason);
        }

        @Override
        public void onClosed() {
            // Set before the listener is notified, so a close call made from onTerminated does
            // nothing, and send failures from then on are logged as not connected.
            closed.set(true);
            listener.onTerminated();
        }

        private class Channel<T> implements WebSocketChannel<T> {
            /**
             * Copy-on-write, so listeners may be added or removed while receive is iterating over
             * them.
             */
            private final List<MessageListener<? super T>> listeners = new CopyOnWriteArrayList<>();

            private final ChannelId channelId;
            private final WebSocketSession connection;
            private final Supplier<MessageProtocol<T>> messageProtocol;

            private Channel(ChannelId channelId, WebSocketSession connection, Supplier<MessageProtocol<T>> messageProtocol) {
                this.channelId = channelId;
                this.connection = connection;
                this.messageProtocol = messageProtocol;
            }

            @Override
            public void addListener(MessageListener<? super T> listener) {
                listeners.add(listener);
            }

            @Override
            public void removeListener(MessageListener<? super T> listener) {
                listeners.remove(listener);
            }

            @Override
            public CompletableFuture<Void> send(T message) {
                try {
                    // Logged before the active check, so dropped messages also show up as sends.
                    logger.logSend(channelId, message);

                    if (connection.isActive()) {
                        // The writer runs against the frame stream: it borrows a pooled Output,
                        // writes the channel id and then the message, and flushes so the bytes
                        // reach the stream before the Output goes back to the pool.
                        return connection.sendBinary(stream ->
                            Pools.use(outputPool, output -> {
                                output.setOutputStream(stream);
                                protocol.writeChannelId(channelId, output);
                                protocolOf().write(message, output);
                                output.flush();
                            })
                        );
                    } else {
                        logger.logDropped(channelId, message);
                        // An inactive connection fails the returned future with
                        // ClosedChannelException instead of throwing.
                        return Cancellations.failed(new ClosedChannelException());
                    }
                } catch (Exception error) {
                    // A synchronous failure counts as unexpected only while the connection is
                    // active and the session has not been closed; only then does the logger report
                    // it at error level.
                    boolean shouldBeConnected = connection.isActive() && !closed.get();
                    logger.logSendFailure(channelId, message, shouldBeConnected, error);
                    return Cancellations.failed(error);
                }
            }

            @Override
            public void close() {
                // Closes the whole WebSocket session, not just this channel, so every other
                // channel on it stops as well.
                if (connection.isActive()) {
                    connection.close();
                }
            }

            private void receive(Input input) {
                // Reads from the shared input, which onBinary has already moved past the channel
                // id.
                T message = protocolOf().read(input);
                logger.logReceived(channelId, message);
                listeners.forEach(listener -> listener.onIncomingMessage(message));
            }

            @SuppressWarnings("unchecked")
            private MessageCodec<T> protocolOf() {
                // The supplier is called on every read and write; its result is not cached.
                return (MessageCodec<T>) messageProtocol.get();
            }
        }
    }
}

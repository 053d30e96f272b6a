/*
 * Keeps one broker connection for the build and passes its events on to two listener lists.
 * connect() makes a future through open() only when there is none or the last one failed. open()
 * runs a retrying WebSocket connector whose callbacks store the session, open the broker channel
 * and complete that future. When the session ends, disconnected() clears the future and the
 * session so the next connect() starts over, and then both connection and broker listeners hear of
 * the loss. send and openChannel use the channel and session set on connection, so they come after
 * connect() completes.
 */
package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.java.functional.Outcome;
import com.torronix.enterprise.testacceleration.client.connector.http.ErrorResponse;
import com.torronix.enterprise.testdistribution.broker.protocol.rejection.AgentRejection;
import com.torronix.enterprise.testdistribution.broker.protocol.rejection.BuildRejection;
import com.torronix.enterprise.testdistribution.broker.protocol.rejection.UserRejection;
import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.channel.MessageProtocol;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectOptions;
import com.torronix.enterprise.testdistribution.common.client.websocket.HandshakeFailure;
import com.torronix.enterprise.testdistribution.common.client.websocket.Result;
import com.torronix.enterprise.testdistribution.common.client.websocket.RetryingConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.RetryingListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.Session;
import com.torronix.enterprise.testdistribution.common.client.websocket.SessionIdGenerator;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketLogger;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.PingConfig;
import com.torronix.enterprise.testdistribution.common.client.websocket.netty.NettyWebSocketClient;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import javax.annotation.Nullable;

/**
 * The build's connection to the test distribution broker: one WebSocket, opened when a request
 * first needs remote executors and kept for the build. The broker talks on channel 0; each agent it
 * assigns gets a channel of its own. A refused connection is turned into the exception that its
 * rejection calls for.
 */
public final class DistributionConnector implements BrokerConnectionListenerRegistry, AutoCloseable {

    /**
     * Channel 0 carries broker messages; agent channels use the ids the broker assigns, opened by
     * openChannel on the same session.
     */
    public static final ChannelId BROKER_CHANNEL = ChannelId.of(0);
    /**
     * Offered as the WebSocket subprotocol in every handshake that open() builds.
     */
    public static final String SUBPROTOCOL = "test-distribution-v2";
    /**
     * One shared protocol instance serves the broker channel and, through a cast, every agent
     * channel.
     */
    public static final MessageProtocol<Object> PROTOCOL = MessageProtocol.create();

    private final DistributionServerOptions options;
    private final ClientInfo clientInfo;
    private final NettyWebSocketClient client;
    private final SessionIdGenerator sessionIds;
    /**
     * Copy-on-write lists let socket callbacks iterate while requests add or remove listeners,
     * with no locking and no ConcurrentModificationException.
     */
    private final List<BrokerConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    /**
     * Read and written only in the synchronized connect() and disconnected(); null before the
     * first connect and after a termination or close.
     */
    @Nullable
    private CompletableFuture<BrokerConnection> connection;
    /**
     * Volatile because onConnected writes it and disconnected clears it, while openChannel and
     * close read it without the lock.
     */
    @Nullable
    private volatile Session session;
    /**
     * Replaced on each successful connection; send writes through whichever channel was set last.
     */
    private volatile WebSocketChannel<Object> brokerChannel;

    public DistributionConnector(DistributionServerOptions options, ClientInfo clientInfo, NettyWebSocketClient client, SessionIdGenerator sessionIds) {
        this.options = options;
        this.clientInfo = clientInfo;
        this.client = client;
        this.sessionIds = sessionIds;
    }

    /**
     * Connects unless connected or connecting; a lost or failed connection is made anew.
     */
    @Override
    public synchronized CompletableFuture<BrokerConnection> connect() {
        // A pending or completed future is shared, so concurrent requests wait on one attempt;
        // only a failed one is replaced. For example, a second call made while connecting gets the
        // same future, and after a rejection the next call opens again.
        if (connection == null || connection.isCompletedExceptionally()) {
            connection = open();
        }
        return connection;
    }

    private CompletableFuture<BrokerConnection> open() {
        Map<String, String> headers = new HashMap<>();
        // Each open() draws a new session id, so a reconnect does not reuse the previous one.
        headers.put("X-Session-Id", sessionIds.next());
        headers.put("X-Client", clientInfo.getName() + "/" + clientInfo.getVersion());
        if (options.getAccessKey() != null) {
            headers.put("Authorization", "Bearer " + options.getAccessKey());
        }
        URI uri = options.getWebSocketUri();
        RetryingConnector connector = new RetryingConnector(new WebSocketConnector(client, PingConfig.of(Duration.ofSeconds(10), Duration.ofSeconds(10)),
            WebSocketLogger.create(Clock.systemUTC()), ConnectOptions.of(uri, SUBPROTOCOL, headers)));
        // Completed by onConnected on success, or by onError or the final result on failure;
        // CompletableFuture ignores every completion after the first.
        CompletableFuture<BrokerConnection> connected = new CompletableFuture<>();
        connector.connect(new RetryingListener() {
            // New for each open(); it holds the number passed with the last failed attempt, so if
            // attempts 1 and 2 fail before a connection, listeners get onConnectionRetry(uri, 2).
            private int failedAttempts;

            @Override
            public void onAttemptFailed(int attempt, Outcome<HandshakeFailure, Throwable> failure) {
                failedAttempts = attempt;
                // Adapts the outcome to the Either that listeners take: a handshake failure
                // becomes an ErrorResponse giving its status code, and a throwable passes through.
                Either<ErrorResponse, Throwable> error = (response, exception) -> failure.handle(handshake -> {
                    ErrorResponse errorResponse = handshake::statusCode;
                    response.accept(errorResponse);
                }, exception);
                connectionListeners.forEach(listener -> listener.onConnectionAttemptFailed(uri, attempt, error));
            }

            @Override
            public void onConnected(Session session) {
                // Stored before the future completes, so code that waited on connect() finds the
                // session set when it calls openChannel.
                DistributionConnector.this.session = session;
                brokerChannel = session.openChannel(BROKER_CHANNEL, () -> PROTOCOL);
                // Each broker message goes to every registered listener in registration order; the
                // list is read at delivery, so listeners added later still receive messages.
                brokerChannel.addListener(message -> listeners.forEach(listener -> listener.onBrokerMessage(message)));
                // A retry is reported only when at least one attempt failed; a connection on the
                // first try reports nothing.
                if (failedAttempts > 0) {
                    connectionListeners.forEach(listener -> listener.onConnectionRetry(uri, failedAttempts));
                }
                connected.complete(DistributionConnector.this);
            }

            @Override
            public void onError(Throwable error) {
                connected.completeExceptionally(error);
            }

            @Override
            public void onTerminated() {
                // Cleared first, so a listener that reacts to the loss by calling connect() gets a
                // new connection rather than the finished future.
                disconnected();
                connectionListeners.forEach(listener -> listener.onConnectionLost(uri));
                listeners.forEach(BrokerConnectionListener::onDisconnected);
            }
        }).whenComplete((result, error) -> {
            // The overall result completes the future only on failure, either as an exception or
            // as a FAILURE status that rejection() maps; a successful result leaves completion to
            // onConnected.
            if (error != null) {
                connected.completeExceptionally(error);
            } else if (result.getStatus() == Result.Status.FAILURE) {
                connected.completeExceptionally(rejection(result.getFailure()));
            }
        });
        return connected;
    }

    /**
     * Takes the same lock as connect(), so clearing and reconnecting do not interleave.
     */
    private synchronized void disconnected() {
        connection = null;
        session = null;
    }

    /**
     * A refusal of the user's key, or the lack of one, is an authentication failure; other
     * rejections refuse the client, with the server's message.
     */
    static RuntimeException rejection(HandshakeFailure failure) {
        // Content is parsed only for the three known rejection content types; a read failure falls
        // through to the fallback below.
        try {
            ObjectMapper json = new ObjectMapper();
            if (UserRejection.CONTENT_TYPE.equals(failure.contentType())) {
                UserRejection rejection = json.readValue(failure.content(), UserRejection.class);
                // A reason that matches neither authentication reason, unknown strings included,
                // yields a ClientRejectedException.
                UserRejection.UserRejectionReason reason = UserRejection.UserRejectionReason.tryParse(rejection.getReason());
                return reason == UserRejection.UserRejectionReason.AUTHENTICATION_REQUIRED || reason == UserRejection.UserRejectionReason.KEY_REJECTED
                    ? new AuthenticationRejectedException(rejection.getMessage())
                    : new ClientRejectedException(rejection.getMessage());
            } else if (BuildRejection.CONTENT_TYPE.equals(failure.contentType())) {
                return new ClientRejectedException(json.readValue(failure.content(), BuildRejection.class).getMessage());
            } else if (AgentRejection.CONTENT_TYPE.equals(failure.contentType())) {
                return new ClientRejectedException(json.readValue(failure.content(), AgentRejection.class).getMessage());
            }
        } catch (IOException e) {
            // not a rejection that can be read: the server's answer as it is
        }
        // Reached for an unknown content type or for content that cannot be read; the message is
        // the failure's own string form.
        return new ClientRejectedException(failure.toString());
    }

    @Override
    public Future<?> getConnectionFuture() {
        // Asking for the future connects if needed, so waiting on it both starts the connection
        // and awaits it.
        return connect();
    }

    @Override
    public CompletableFuture<Void> send(Object message) {
        return brokerChannel.send(message);
    }

    @Override
    public <T> WebSocketChannel<T> openChannel(ChannelId channelId) {
        // Every agent channel shares the one protocol instance, cast to the caller's message type.
        return session.openChannel(channelId, () -> (MessageProtocol<T>) PROTOCOL);
    }

    @Override
    public void addListener(BrokerConnectionListener listener) {
        // Listeners stay registered across reconnects, because each new broker channel forwards to
        // this same list.
        listeners.add(listener);
    }

    @Override
    public void removeListener(BrokerConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Package-private; DefaultConnectionHandler forwards its listeners here.
     */
    void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Ends the connection; a later request connects again.
     */
    @Override
    public void close() {
        // The session is read before the state is cleared so that it can still be closed
        // afterwards; with no session, close only clears the future.
        Session current = session;
        disconnected();
        if (current != null) {
            current.close();
        }
    }

    /**
     * Ends the connection and the client that made it, at the end of the build.
     */
    public void shutdown() {
        // The session is closed before the Netty client that carries it.
        close();
        client.close();
    }
}

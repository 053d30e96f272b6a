/*
 * Sends the WebSocket client's connection, message and ping events to one SLF4J logger. Routine
 * events go through LogWriter. It logs at debug level, or at info level with a timestamp prefix
 * when the debugWebSocket system property is true. Failures go straight to warn or error. Message
 * payloads pass through describeMessage, which shortens them depending on which levels are
 * enabled.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.client.websocket.api.PingLogger;

import java.net.SocketAddress;
import java.time.Clock;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketLogger implements PingLogger {
    private static final Logger logger = LoggerFactory.getLogger(WebSocketLogger.class);
    private final LogWriter log;
    private final boolean isBuildAgent;

    private WebSocketLogger(Clock clock, boolean isBuildAgent) {
        // the system property makes debug messages get logged at info level with a timestamp
        boolean logDebugAsInfo = Boolean.parseBoolean(System.getProperty("develocity.internal.testdistribution.debugWebSocket"));
        this.log = new LogWriter(logDebugAsInfo, clock);
        this.isBuildAgent = isBuildAgent;
    }

    public static WebSocketLogger create(Clock clock) {
        // Instances come only from here, because the constructor is private, and this factory
        // always marks the logger as running on a build agent.
        return new WebSocketLogger(clock, true);
    }

    void logClose(int statusCode, String reason) {
        // abnormal closes are warned about only when not running as a build agent
        if (isBuildAgent || statusCode == 1000) {
            log.log("WebSocket connection closed: statusCode={}, reason={}", statusCode, reason);
        } else {
            logger.warn("WebSocket connection closed abnormally: statusCode={}, reason={}", statusCode, reason);
        }
    }

    void logSend(ChannelId channelId, Object message) {
        log.log("Sending message to channel {}: {}", channelId, describeMessage(message));
    }

    void logDropped(ChannelId channelId, Object message) {
        log.log("Dropping outgoing message sent on closed channel {}: {}", channelId, describeMessage(message));
    }

    void logSendFailure(ChannelId channelId, Object message, boolean shouldBeConnected, Throwable error) {
        // When shouldBeConnected is true, the whole message object is logged at error level;
        // otherwise describeMessage shortens it. In both branches SLF4J prints the trailing
        // throwable, which has no placeholder, as the exception.
        Throwable failure = Cancellations.unwrap(error);
        if (shouldBeConnected) {
            logger.error("Failed to send message to channel {}: {}", channelId, message, failure);
        } else {
            log.log("Failed to send message to channel {}: {} (because the channel is not connected)", channelId, describeMessage(message), failure);
        }
    }

    void logReceived(ChannelId channelId, Object message) {
        log.log("Received message {} for channel {}", describeMessage(message), channelId);
    }

    void logUnknownChannel(ChannelId channelId) {
        // Goes straight to debug and ignores the info-level override.
        logger.debug("Received message for unknown channel with id {}", channelId);
    }

    @Override
    public void onPing(SocketAddress remoteAddress) {
        log.log("Sending ping to {}", remoteAddress);
    }

    @Override
    public void onPingFailed(SocketAddress remoteAddress, Throwable reason) {
        logger.error("Failed sending ping to {}", remoteAddress, reason);
    }

    @Override
    public void onPong(SocketAddress remoteAddress) {
        log.log("Received pong from {}", remoteAddress);
    }

    @Override
    public void onPongTimeout(SocketAddress remoteAddress) {
        logger.warn("Closing the connection to {} because no incoming message was received since last ping", remoteAddress);
    }

    @Override
    public void onPongFailed(SocketAddress remoteAddress, Throwable reason) {
        logger.error("Failed disconnecting session with {}", remoteAddress, reason);
    }

    static Object describeMessage(Object message) {
        // We always show the whole thing at debug level.
        if (WebSocketLogger.logger.isDebugEnabled()) {
            return message;
        }

        // Show only the message type if at info level
        if (WebSocketLogger.logger.isInfoEnabled()) {
            String string = message.getClass().getName();
            // Example: at info level without debug, a message whose class is under this package
            // prefix is logged as its class name only, but a String is logged whole because its
            // class name does not match.
            if (string.startsWith("com.torronix.enterprise.testdistribution")) {
                return string;
            }
        }

        // Otherwise, just show the whole thing.
        return message;
    }

    static class LogWriter {
        /**
         * Timestamp with milliseconds and numeric zone offset, in the system default zone.
         */
        static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneId.systemDefault());
        private final boolean logDebugAsInfo;
        /**
         * Supplies the instant for the timestamp prefix.
         */
        private final Clock clock;

        LogWriter(boolean logDebugAsInfo, Clock clock) {
            this.logDebugAsInfo = logDebugAsInfo;
            this.clock = clock;
        }

        void log(String message, Object arg) {
            logEither(() -> WebSocketLogger.logger.info(withTimestamp(message), arg), () -> WebSocketLogger.logger.debug(message, arg));
        }

        void log(String message, Object arg1, Object arg2) {
            logEither(() -> WebSocketLogger.logger.info(withTimestamp(message), arg1, arg2), () -> WebSocketLogger.logger.debug(message, arg1, arg2));
        }

        void log(String message, Object... args) {
            logEither(() -> WebSocketLogger.logger.info(withTimestamp(message), args), () -> WebSocketLogger.logger.debug(message, args));
        }

        void logEither(Runnable onLogAsInfo, Runnable onLogAsDebug) {
            // Info is used only when the property is set and info is enabled; if neither branch
            // applies, neither lambda runs and nothing is logged.
            if (logDebugAsInfo && WebSocketLogger.logger.isInfoEnabled()) {
                onLogAsInfo.run();
            } else if (WebSocketLogger.logger.isDebugEnabled()) {
                onLogAsDebug.run();
            }
        }

        private String withTimestamp(String message) {
            // The timestamp and a space are put in front of the pattern itself, so the message's
            // placeholders still take the arguments.
            return formatter.format(clock.instant()) + " " + message;
        }
    }
}

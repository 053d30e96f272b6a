/*
 * Builds failsafe retry policies that handle only transport-style failures. builder() registers
 * four tests, and any match makes a failure retryable: its type is in RETRYABLE_EXCEPTIONS, its
 * root cause is such a type or an IOException whose message names a broken connection, it is an
 * SSL handshake failure closed abruptly by the peer, or it is an SSL failure rooted in a buffer
 * underflow. The returned builder is left open for further settings.
 */
package com.torronix.enterprise.testdistribution.common.client;

import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicy;
import com.torronix.scan.plugin.internal.dep.dev.failsafe.RetryPolicyBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.StringUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class ConnectionRetryPolicies {

    private static final List<Class<? extends Throwable>> RETRYABLE_EXCEPTIONS = Collections.unmodifiableList(Arrays.asList(
        SocketException.class,
        SocketTimeoutException.class,
        EOFException.class,
        ClosedChannelException.class,
        UnknownHostException.class
    ));

    /**
     * Case-insensitive and unanchored, so "Connection reset by peer" and "Broken pipe" both match
     * anywhere in a message.
     */
    private static final Predicate<String> CONNECTION_MESSAGE =
        Pattern.compile("connection.*(?:reset|closed|abort|broken)|broken.+pipe|.*bad_record_mac|.*failed to respond", Pattern.CASE_INSENSITIVE).asPredicate();
    /**
     * Anchored and case-sensitive, so only the exact message "Abruptly closed by peer" matches.
     */
    private static final Predicate<String> ABRUPT_CLOSE_MESSAGE =
        Pattern.compile("^Abruptly closed by peer$").asPredicate();

    public static <T> RetryPolicyBuilder<T> builder() {
        return RetryPolicy.<T>builder()
            .handle(RETRYABLE_EXCEPTIONS)
            .handleIf(ConnectionRetryPolicies::isRetryableException)
            .handleIf(ConnectionRetryPolicies::isSslHandshakeAbrupt)
            .handleIf(ConnectionRetryPolicies::isBufferUnderflow);
    }

    private static boolean isRetryableException(Throwable failure) {
        // Checking the root cause lets a SocketException wrapped in another exception still count
        // as retryable.
        final Throwable rootCause = ExceptionUtils.getRootCause(failure);
        return isConnectionReset(rootCause)
            || RETRYABLE_EXCEPTIONS.stream().anyMatch(type -> type.isInstance(rootCause));
    }

    private static boolean isConnectionReset(Throwable cause) {
        // defaultString turns a null message into "", so an IOException with no message never
        // matches.
        return cause instanceof IOException && CONNECTION_MESSAGE.test(StringUtils.defaultString(cause.getMessage()));
    }

    private static boolean isSslHandshakeAbrupt(Throwable failure) {
        return failure instanceof SSLHandshakeException && ABRUPT_CLOSE_MESSAGE.test(StringUtils.defaultString(failure.getMessage()));
    }

    private static boolean isBufferUnderflow(Throwable failure) {
        // Only the root cause is tested, so the underflow may sit at any depth below the
        // SSLException.
        return failure instanceof SSLException
            && ExceptionUtils.getRootCause(failure) instanceof BufferUnderflowException;
    }
}

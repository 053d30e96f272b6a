/*
 * Runs the rest of the handler chain against the broker and, when the broker rejects
 * authentication, runs it once more with a fallback request for local execution. With a broker
 * config present, it first waits for the broker connection and then calls next. An
 * AuthenticationRejectedException from either step is rethrown as is if fallback is disabled. It
 * is turned into a TestAccelerationException if no local executors are allowed. Otherwise the
 * broker connection is closed, a restricted-config event is emitted and next runs with the
 * request's fallback form.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.concurrent.FutureFailures;
import com.torronix.enterprise.java.util.Exceptions;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.connector.AuthenticationRejectedException;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AuthenticationFallbackHandler implements ExecutionHandler {
    private final ExecutionEventListener listener;
    private final Clock clock;
    private final ExecutionHandler next;

    public AuthenticationFallbackHandler(
            ExecutionEventListener listener,
            Clock clock,
            ExecutionHandler next
    ) {
        this.listener = listener;
        this.clock = clock;
        this.next = next;
    }

    @Override
    public void execute(AbstractTestAccelerationContext context) throws InterruptedException {
        // Without a broker config there is no connection to wait for and nothing to fall back
        // from, so the context goes straight to the next handler.
        if (context.getBrokerConfig() == null) {
            next.execute(context);
            return;
        }

        try {
            awaitBrokerConnection(context);

            next.execute(context);
        } catch (AuthenticationRejectedException e) {
            if (isFallbackDisabled(context)) {
                throw e;
            }
            if (isLocalExecutionDisabled(context)) {
                // without local executors there is nothing to fall back to
                throw new TestAccelerationException("Failed to fall back to local executors on authentication failure as local execution is disabled", e);
            }

            // The broker connection is closed before the fallback run; if closing fails, the
            // resulting TestAccelerationException ends the fallback before next runs again.
            closeBrokerConnection(context);

            TestAccelerationRequest fallbackRequest = context.getRequest().toFallbackRequest();
            listener.onDistributionConfigRestricted(DistributionConfigRestrictedEvent.of(clock.instant(), "due to enabled fallback on authentication failures", fallbackRequest.getTestDistributionConfig()));

            // This call sits inside a catch clause, so its failures, including a second
            // authentication rejection, are not caught by the sibling clauses and leave execute
            // without another fallback.
            next.execute(context.withRequest(fallbackRequest));
        } catch (Exception e) {
            // Other failures from waiting or from the first run go to Exceptions.propagate;
            // InterruptedException is an Exception too, so it also ends up here.
            throw Exceptions.propagate(e);
        }
    }

    private static void awaitBrokerConnection(AbstractTestAccelerationContext context) throws Exception {
        try {
            Duration timeout = context.getRequest().getTestDistributionConfig().getWaitTimeout();
            // The wait is bounded by the distribution config's wait timeout in milliseconds; for
            // example, a 30 second timeout waits up to 30000 ms.
            context.getBrokerConnection().getConnectionFuture().get(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException ex) {
            // It throws what FutureFailures.causeOf derives from the ExecutionException, not the
            // wrapper itself, so execute can match an authentication rejection by its type.
            throw FutureFailures.causeOf(ex);
        } catch (TimeoutException ex) {
            throw new TestAccelerationException("Timeout while waiting for broker connection to be established", ex);
        }
    }

    private static boolean isFallbackDisabled(AbstractTestAccelerationContext context) {
        return context.getRequest().getTestDistributionConfig().isFallbackDisabled();
    }

    private static boolean isLocalExecutionDisabled(AbstractTestAccelerationContext context) {
        // A maximum of zero local executors counts as local execution being disabled; any other
        // value allows the fallback.
        return context.getRequest().getTestDistributionConfig().getMaxLocalExecutors() == 0;
    }

    private static void closeBrokerConnection(AbstractTestAccelerationContext context) {
        try {
            context.getBrokerConnection().close();
        } catch (IOException ex) {
            throw new TestAccelerationException("Failed to close broker connection", ex);
        }
    }
}

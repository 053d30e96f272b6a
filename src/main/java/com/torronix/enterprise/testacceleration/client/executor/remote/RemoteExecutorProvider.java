/*
 * Gets remote test executors by connecting to the broker, requesting agents and waiting for the
 * broker's provisioning estimate. getExecutors works out how many executors to request and calls
 * acquireExecutors, which connects within the request timeout and then runs
 * acquireRemoteExecutors. That method builds a RemoteExecutors group with its own
 * RemoteExecutorFactory and blocks on the future it gave the group. One UploadQueue, made in the
 * constructor, serves every request and is registered as a connection listener; close shuts it.
 * When a request yields an empty result, getExecutors returns ExecutorGroup.EMPTY, while
 * rejections without local fallback, timeouts on the estimate and other errors throw.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.concurrent.FutureFailures;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.connector.AuthenticationRejectedException;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnection;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionListenerRegistry;
import com.torronix.enterprise.testacceleration.client.connector.ClientRejectedException;
import com.torronix.enterprise.testacceleration.client.connector.ServerOptions;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValues;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorGroup;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorsRequest;
import com.torronix.enterprise.testacceleration.client.executor.TimeoutExceededException;
import com.torronix.enterprise.testacceleration.client.executor.event.CompatibleExecutorsEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.RemoteExecutorsRequestedEvent;
import com.torronix.enterprise.testdistribution.broker.protocol.message.client.ProvisioningEstimate;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;

import java.time.Clock;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteExecutorProvider implements ExecutorProvider {

    private static final Logger LOG = LoggerFactory.getLogger(RemoteExecutorProvider.class);

    private final BrokerConnectionListenerRegistry brokerConnectionListenerRegistry;
    private final Clock clock;
    /**
     * Passed to a new RemoteOptionsResolver for each request.
     */
    private final FileHasher fileHasher;
    private final UploadQueue uploadQueue;
    private final ServerOptions serverOptions;
    private final FailureInfo.FailureFactory throwableFactory;

    public RemoteExecutorProvider(
        BrokerConnectionListenerRegistry brokerConnectionListenerRegistry,
        FileHasher fileHasher,
        FileUploader fileUploader,
        Clock clock,
        ServerOptions serverOptions,
        FailureInfo.FailureFactory throwableFactory,
        CustomValues customValuesService
    ) {
        this.brokerConnectionListenerRegistry = brokerConnectionListenerRegistry;
        this.fileHasher = fileHasher;
        this.clock = clock;
        // The queue lives as long as the provider, not one request; each RemoteExecutors takes its
        // uploader from it.
        this.uploadQueue = new UploadQueue(new FileTransferCoordinator(fileUploader, clock, customValuesService));
        this.serverOptions = serverOptions;
        this.throwableFactory = throwableFactory;
        // Registered once here, so the queue follows broker connection events for every request.
        brokerConnectionListenerRegistry.addListener(uploadQueue);
    }

    @Override
    public ExecutorGroup getExecutors(ExecutorsRequest request, ExecutorListener executorListener, ExecutorProvider.Listener providerListener) {
        // Without test distribution the task asks for no remote executors.
        int maxExecutors = request.getRequest().getTestDistributionConfig().isEnabled() ? getMaxExecutors(request) : 0;
        // A budget below one skips the broker entirely, so no connection is opened.
        Optional<ExecutorGroup> executors = (maxExecutors < 1 ? Optional.<ExecutorGroup>empty() : acquireExecutors(request, connection -> acquireRemoteExecutors(request, executorListener, providerListener, maxExecutors)));
        return executors.orElse(ExecutorGroup.EMPTY);
    }

    /**
     * Caps the executor count by the optional remote maximum: with 8 executors, a maximum of 3
     * gives 3, a maximum of 20 gives 8, and no maximum gives 8.
     */
    private static int getMaxExecutors(ExecutorsRequest request) {
        int available = request.getExecutorCount();
        return Optional.ofNullable(request.getMaxRemoteExecutors())
            .map(it -> Math.min(it, available))
            .orElse(available);
    }

    private Optional<ExecutorGroup> acquireRemoteExecutors(
        ExecutorsRequest request,
        ExecutorListener executorListener,
        ExecutorProvider.Listener providerListener,
        int maxExecutors
    ) {
        executorListener.onRemoteExecutorsRequested(RemoteExecutorsRequestedEvent.of(clock.instant()));

        boolean acquired = false;
        CompletableFuture<ProvisioningEstimate> future = new CompletableFuture<>();
        // Each request gets a fresh group, factory and caching options source, so options resolved
        // for one request are not reused by another.
        RemoteExecutors remoteExecutors = new RemoteExecutors(
            clock,
            brokerConnectionListenerRegistry,
            uploadQueue.getUploader(),
            request,
            maxExecutors,
            new RemoteExecutorFactory(
                clock,
                throwableFactory,
                new CachingRemoteOptionsSource(new RemoteOptionsResolver(request, fileHasher)),
                executorListener,
                providerListener
            ),
            executorListener,
            providerListener,
            future
        );
        try {
            // The same request timeout already bounded the connection in connectToBroker, so the
            // total wait can approach twice that timeout.
            ProvisioningEstimate provisioningResult = future.get(request.getTimeout().toMillis(), TimeUnit.MILLISECONDS);

            // Reported before success is checked, so it is reported even when the estimate is not
            // successful.
            executorListener.onCompatibleExecutorsFound(CompatibleExecutorsEvent.of(clock.instant(), provisioningResult.getAgentCount()));

            if (provisioningResult.isSuccessful()) {
                // Setting the flag before returning keeps the finally block from releasing the
                // group handed to the caller.
                acquired = true;
                return Optional.of(remoteExecutors);
            }
            // A rejected request runs on local executors when it may; without them it fails with
            // the broker's reason.
            if (provisioningResult.getRejection() != null) {
                // A local executor maximum of 0 means there is no local fallback, so the rejection
                // becomes an exception.
                if (request.getRequest().getTestDistributionConfig().getMaxLocalExecutors() == 0) {
                    throw new ClientRejectedException(provisioningResult.getRejection());
                }
                LOG.warn("{}; the tests run on local executors.", provisioningResult.getRejection());
            }

            return Optional.empty();
        } catch (ExecutionException e) {
            // Wraps the cause, not the ExecutionException, so the failure from the group's future
            // is what surfaces.
            throw new TestAccelerationException("Unexpected error while acquiring remote agents", e.getCause());
        } catch (TimeoutException e) {
            // This type is rethrown unchanged by acquireExecutors, unlike the connection timeout
            // there, which yields an empty result.
            throw new TimeoutExceededException("Failed to get the estimation of acquired remote agents within configured timeout");
        } catch (InterruptedException e) {
            // Restores the interrupt flag and gives up without remote executors; the finally block
            // still releases the group.
            Thread.currentThread().interrupt();
            return Optional.empty();
        } finally {
            // Runs on every path except success, including thrown exceptions, so an unused group
            // is always released.
            if (!acquired) {
                remoteExecutors.release();
            }
        }
    }

    private <T> Optional<T> acquireExecutors(ExecutorsRequest request, Function<BrokerConnection, Optional<T>> action) {
        try {
            BrokerConnection connection = connectToBroker(brokerConnectionListenerRegistry, request.getTimeout());
            return action.apply(connection);
        } catch (TimeoutException e) {
            // A broker that cannot be reached in time means no remote executors rather than a
            // failure.
            return Optional.empty();
        } catch (AuthenticationRejectedException | ClientRejectedException | TimeoutExceededException e) {
            // rethrow these exceptions unchanged
            throw e;
        } catch (Exception e) {
            // Any other failure is wrapped with the server URL for context.
            throw new RuntimeException("Unable to connect to Develocity server at " + serverOptions.getServerUrl(), e);
        }
    }

    private static BrokerConnection connectToBroker(BrokerConnectionListenerRegistry connectionSource, Duration waitTimeout) throws Exception {
        try {
            return connectionSource.connect().get(waitTimeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Throws the result of FutureFailures.causeOf instead of the ExecutionException, so
            // the catch clauses in acquireExecutors match on that rather than on the wrapper.
            throw FutureFailures.causeOf(e);
        }
    }

    @Override
    public void close() {
        // Closes the upload queue shared by all requests this provider served.
        uploadQueue.close();
    }

}

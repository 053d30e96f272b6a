/*
 * Keeps one broker subscription for a request and the remote executors made from its agent
 * assignments. The constructor registers for broker messages, subscribes the class path with the
 * uploader and sends the subscription, and a failed send fails the estimate. Broker messages for
 * other subscriptions are ignored. Executors enter the map on assignment and leave it through
 * remove, which they reach as this ExecutorRegistry. A released flag, guarded by this object's
 * monitor, keeps assignments from after the release out of the map.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionListener;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionListenerRegistry;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorGroup;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorsRequest;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testdistribution.broker.protocol.assignment.AgentAssignment;
import com.torronix.enterprise.testdistribution.broker.protocol.message.client.ProvisioningEstimate;
import com.torronix.enterprise.testdistribution.broker.protocol.message.client.SubscribeMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.client.UnsubscribeMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.model.BuildRequirement;
import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.launcher.api.jvmargs.RequiredFile;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The remote executors of one request: subscribes at the broker for up to the given number of
 * agents that meet the request's requirements, completes the estimate with the broker's answer, and
 * makes an executor of each agent the broker assigns. Releasing ends the subscription.
 */
final class RemoteExecutors implements ExecutorGroup, BrokerConnectionListener, ExecutorRegistry, SubscriptionCommunicator {

    private final Clock clock;
    private final BrokerConnectionListenerRegistry connection;
    private final FileTransferCoordinator uploader;
    private final SubscriptionId subscriptionId;
    private final RemoteExecutorFactory factory;
    private final ExecutorListener executorListener;
    private final CompletableFuture<ProvisioningEstimate> estimate;
    /**
     * A concurrent map, so that remove can change it while onDisconnected and release iterate over
     * copies of its values.
     */
    private final Map<UUID, RemoteTestExecutor> executors = new ConcurrentHashMap<>();
    /**
     * Guarded by this object's monitor: written in release and read in assigned.
     */
    private boolean released;

    RemoteExecutors(
        Clock clock,
        BrokerConnectionListenerRegistry connection,
        FileTransferCoordinator uploader,
        ExecutorsRequest request,
        int maxExecutors,
        RemoteExecutorFactory factory,
        ExecutorListener executorListener,
        ExecutorProvider.Listener providerListener,
        CompletableFuture<ProvisioningEstimate> estimate
    ) {
        this.clock = clock;
        this.connection = connection;
        this.uploader = uploader;
        // This id filters incoming broker messages and is sent in every subscribe and unsubscribe.
        this.subscriptionId = request.getRequest().getRequestIdentifier().getSubscriptionId();
        this.factory = factory;
        this.executorListener = executorListener;
        this.estimate = estimate;
        // The listener is registered before the subscription is sent, so an estimate or assignment
        // that answers it arrives after registration.
        connection.addListener(this);
        // Upload failures for this subscription are reported to the provider listener.
        uploader.subscribe(subscriptionId, factory.getOptions().getClasspath(), executorListener, providerListener::onFailure);
        // The subscription carries the requirements as strings, the maximum number of agents and
        // the content hash of each class path file.
        connection.send(SubscribeMessage.create(
            subscriptionId,
            request.getRequest().getTestDistributionConfig().getRequirements().stream().map(BuildRequirement::asString).collect(Collectors.toList()),
            maxExecutors,
            factory.getOptions().getClasspath().stream().map(RequiredFile::getContentHash).collect(Collectors.toList())
        )).whenComplete((sent, failure) -> {
            // A successful send leaves the estimate open until the broker's ProvisioningEstimate
            // arrives.
            if (failure != null) {
                estimate.completeExceptionally(failure);
            }
        });
    }

    @Override
    public void onBrokerMessage(Object message) {
        // The estimate future keeps only its first completion, so a later estimate does not
        // replace it.
        if (message instanceof ProvisioningEstimate && ((ProvisioningEstimate) message).getSubscriptionId().equals(subscriptionId)) {
            estimate.complete((ProvisioningEstimate) message);
        } else if (message instanceof AgentAssignment && ((AgentAssignment) message).subscriptionId().equals(subscriptionId)) {
            assigned((AgentAssignment) message);
        }
    }

    /**
     * An agent assigned after the release is given back at once.
     */
    private synchronized void assigned(AgentAssignment assignment) {
        // Sharing the monitor with release means that an assignment either reaches the map before
        // release copies it and is shut down there, or sees the flag and is given back with
        // terminated false.
        if (released) {
            unsubscribe(assignment.agentId(), false);
            return;
        }
        // This object is passed twice, as the registry executors leave and as the communicator
        // they unsubscribe through.
        RemoteTestExecutor executor = factory.createExecutor(connection, assignment, this, this);
        executors.put(assignment.agentId(), executor);
        executorListener.onExecutorAssigned(ExecutorAllocationEvent.create(clock.instant(), executor.getAgentIdentity()));
    }

    /**
     * The agents are out of reach: what they ran is incomplete, and runs elsewhere.
     */
    @Override
    public void onDisconnected() {
        // Every assigned executor is finished, iterating over a copy so that changes to the map
        // during finishing do not affect the loop.
        new ArrayList<>(executors.values()).forEach(RemoteTestExecutor::finish);
    }

    @Override
    public void remove(UUID agentId) {
        // An unknown or already removed agent id yields no released event.
        RemoteTestExecutor executor = executors.remove(agentId);
        if (executor != null) {
            executorListener.onExecutorReleased(ExecutorAllocationEvent.create(clock.instant(), executor.getAgentIdentity()));
        }
    }

    @Override
    public void unsubscribe(UUID agentId, boolean terminated) {
        // For an agent that ended itself, nothing is sent.
        if (!terminated) {
            connection.send(UnsubscribeMessage.create(subscriptionId, agentId));
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            released = true;
        }
        // The listener is removed first, so no estimate or assignment is handled after the
        // release. Executors are then shut down, the subscription as a whole is ended with no
        // agent id, and only after that does the uploader drop the subscription.
        connection.removeListener(this);
        new ArrayList<>(executors.values()).forEach(RemoteTestExecutor::shutdown);
        connection.send(UnsubscribeMessage.create(subscriptionId, null));
        uploader.unsubscribe(subscriptionId);
    }
}

/*
 * Builds one RemoteTestExecutor for each agent assignment from the broker. createExecutor turns
 * the assignment into an AgentIdentity, opens that agent's channel on the given broker connection,
 * and passes both to the new executor along with the factory's fixed collaborators. The clock,
 * failure factory, options source and both listeners are set once at construction and reused for
 * every executor. The registry and subscription communicator are supplied anew on each call.
 * getOptions reads through the same options source that the executors receive.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.connector.BrokerConnection;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testdistribution.broker.protocol.assignment.AgentAssignment;
import com.torronix.enterprise.testdistribution.broker.protocol.client.message.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.shared.execution.options.RemoteOptions;

import java.time.Clock;

/**
 * This class builds one RemoteTestExecutor for each agent the broker assigns. All executors built
 * by one factory share the same clock, listeners and cached options source.
 */
class RemoteExecutorFactory {

    private final Clock clock;
    private final FailureInfo.FailureFactory throwableFactory;
    /**
     * The same source instance goes to every executor and is also read by getOptions, so all of
     * them see the same options.
     */
    private final RemoteOptionsSource remoteOptionsProvider;
    private final ExecutorListener executorListener;
    private final ExecutorProvider.Listener providerListener;

    RemoteExecutorFactory(
        Clock clock,
        FailureInfo.FailureFactory throwableFactory,
        RemoteOptionsSource remoteOptionsProvider,
        ExecutorListener executorListener,
        ExecutorProvider.Listener providerListener
    ) {
        this.clock = clock;
        this.throwableFactory = throwableFactory;
        this.remoteOptionsProvider = remoteOptionsProvider;
        this.executorListener = executorListener;
        this.providerListener = providerListener;
    }

    /**
     * Delegates on every call, so any caching depends on the source passed in, not on this
     * factory.
     */
    RemoteOptions getOptions() {
        return remoteOptionsProvider.remoteOptions();
    }

    RemoteTestExecutor createExecutor(
        BrokerConnection connection,
        AgentAssignment agentInfo,
        ExecutorRegistry executorRegistry,
        SubscriptionCommunicator subscriptionCommunicator
    ) {
        // The identity is taken entirely from the assignment message, and the raw pool id is
        // wrapped into a PoolId.
        AgentIdentity identity = AgentIdentity.remote(agentInfo.agentId().toString(), agentInfo.name(), agentInfo.hostname(),
            agentInfo.poolId() == null ? null : PoolId.of(agentInfo.poolId()));
        // Each assignment gets its own channel on the shared connection, opened with the channel
        // id the broker put in the assignment.
        WebSocketChannel<BrokerMessage> channel = connection.openChannel(agentInfo.agentChannelId());
        return new RemoteTestExecutor(identity, channel, remoteOptionsProvider, clock, executorListener, providerListener, executorRegistry, subscriptionCommunicator, throwableFactory);
    }

}

package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.model.AgentDescriptor;
import com.torronix.enterprise.testdistribution.broker.protocol.conversion.PayloadConverter;
import com.torronix.enterprise.testdistribution.broker.protocol.message.client.AgentAssignedMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.common.channel.ChannelPayload;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnection;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.shared.execution.options.RemoteOptions;

import java.time.Clock;

/**
 * This class builds one RemoteExecutor for each agent the broker assigns. All executors built by
 * one factory share the same clock, listeners and cached options source.
 */
class RemoteExecutorFactory {

    private final Clock clock;
    private final FailureInfo.FailureFactory throwableFactory;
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

    RemoteOptions getOptions() {
        return remoteOptionsProvider.getOptions();
    }

    RemoteExecutor createExecutor(
        WebSocketConnection connection,
        AgentAssignedMessage agentInfo,
        ExecutorRegistry executorRegistry,
        SubscriptionCommunicator subscriptionCommunicator
    ) {
        // The descriptor is taken entirely from the assignment message, and the raw pool id is
        // wrapped into a PoolId.
        AgentDescriptor descriptor = AgentDescriptor.of(agentInfo.getAgentId(), agentInfo.getAgentName(), agentInfo.getAgentVersion(), PoolId.of(agentInfo.getPoolId()));
        // The payload is converted once, before the channel is opened. As a result, the supplier
        // given to openChannel always returns this same instance.
        ChannelPayload payload = PayloadConverter.toPayload(agentInfo.getChannelPayload());
        // The channel id comes from the broker's assignment. The executor then communicates over
        // this channel on the connection that is shared with other agents.
        WebSocketChannel channel = connection.openChannel(agentInfo.getChannelId(), () -> payload);
        return new RemoteExecutor(descriptor, channel, remoteOptionsProvider, clock, executorListener, providerListener, executorRegistry, subscriptionCommunicator, throwableFactory);
    }

}

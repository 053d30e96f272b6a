package com.torronix.enterprise.testdistribution.broker.protocol.assignment;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.channel.ProtocolVersion;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The broker's message that an agent was assigned to a subscription, and on which channel it can be reached.
 */
public interface AgentAssignment {

    SubscriptionId subscriptionId();

    /**
     * Identifies the agent itself; subscriptionId says which request it was assigned to.
     */
    UUID agentId();

    ChannelId agentChannelId();

    String name();

    String hostname();

    ProtocolVersion protocolVersion();

    /**
     * Absent when the agent belongs to no pool.
     */
    @Nullable
    String poolId();
}

package com.torronix.enterprise.testdistribution.broker.protocol.message.client;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * A build gives back one agent of a subscription, or, without an agent, all of them and ends the
 * subscription.
 */
public final class UnsubscribeMessage {

    /**
     * Tag numbers identify fields in the serialized form and must stay stable.
     */
    @TaggedFieldSerializer.Tag(1)
    private final SubscriptionId subscriptionId;
    /**
     * Null means every agent of the subscription is released and the subscription ends.
     */
    @Nullable
    @TaggedFieldSerializer.Tag(2)
    private final UUID agentId;

    /**
     * No-arg constructor for the serializer, which then sets the tagged fields.
     */
    private UnsubscribeMessage() {
        // Both fields stay null until the serializer sets them; a null agent here would read as
        // ending the subscription.
        this(null, null);
    }

    private UnsubscribeMessage(SubscriptionId subscriptionId, @Nullable UUID agentId) {
        this.subscriptionId = subscriptionId;
        this.agentId = agentId;
    }

    public static UnsubscribeMessage create(SubscriptionId subscriptionId, @Nullable UUID agentId) {
        return new UnsubscribeMessage(subscriptionId, agentId);
    }

    public SubscriptionId getSubscriptionId() {
        return subscriptionId;
    }

    @Nullable
    public UUID getAgentId() {
        return agentId;
    }
}

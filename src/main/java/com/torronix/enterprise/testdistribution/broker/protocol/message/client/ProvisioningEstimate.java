package com.torronix.enterprise.testdistribution.broker.protocol.message.client;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import javax.annotation.Nullable;

/**
 * The broker's answer to a subscription: how many agents meeting its requirements it will assign,
 * or why it assigns none.
 */
public final class ProvisioningEstimate {

    /**
     * Tag numbers identify fields in the serialized form and must stay stable.
     */
    @TaggedFieldSerializer.Tag(1)
    private final SubscriptionId subscriptionId;
    @TaggedFieldSerializer.Tag(2)
    private final int agentCount;
    @Nullable
    @TaggedFieldSerializer.Tag(3)
    private final String rejection;

    /**
     * No-arg constructor for the serializer, which then sets the tagged fields.
     */
    private ProvisioningEstimate() {
        // The serializer overwrites these defaults; until then the count is 0, so isSuccessful is
        // false.
        this(null, 0, null);
    }

    private ProvisioningEstimate(SubscriptionId subscriptionId, int agentCount, @Nullable String rejection) {
        this.subscriptionId = subscriptionId;
        this.agentCount = agentCount;
        this.rejection = rejection;
    }

    public static ProvisioningEstimate create(SubscriptionId subscriptionId, int agentCount, @Nullable String rejection) {
        return new ProvisioningEstimate(subscriptionId, agentCount, rejection);
    }

    public SubscriptionId getSubscriptionId() {
        return subscriptionId;
    }

    public int getAgentCount() {
        return agentCount;
    }

    public boolean isSuccessful() {
        // Success depends on the count alone. A count of zero or less fails even without a
        // rejection, and a positive count succeeds even if one is set.
        return agentCount > 0;
    }

    /**
     * Why no agent is assigned, as the broker's build rejection tells.
     */
    @Nullable
    public String getRejection() {
        // Null whenever the broker gave no reason, including on success; it is not a test for
        // failure.
        return rejection;
    }
}

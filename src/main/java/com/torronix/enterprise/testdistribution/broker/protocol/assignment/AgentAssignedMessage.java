package com.torronix.enterprise.testdistribution.broker.protocol.assignment;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.channel.ProtocolVersion;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "AgentAssignedMessage", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class AgentAssignedMessage implements AgentAssignment {

    // Fields are populated by the serializer through their tags
    @TaggedFieldSerializer.Tag(1)
    private final SubscriptionId subscriptionId = null;
    @TaggedFieldSerializer.Tag(2)
    private final UUID agentId = null;
    @TaggedFieldSerializer.Tag(3)
    private final ChannelId agentChannelId = null;
    @TaggedFieldSerializer.Tag(4)
    private final String name = null;
    @TaggedFieldSerializer.Tag(5)
    private final String hostname = null;
    @TaggedFieldSerializer.Tag(6)
    private final ProtocolVersion protocolVersion = null;
    @TaggedFieldSerializer.Tag(7)
    private final String poolId = null;

    private AgentAssignedMessage() {
    }

    @Override
    public SubscriptionId subscriptionId() {
        return subscriptionId;
    }

    @Override
    public UUID agentId() {
        return agentId;
    }

    @Override
    public ChannelId agentChannelId() {
        return agentChannelId;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String hostname() {
        return hostname;
    }

    @Override
    public ProtocolVersion protocolVersion() {
        return protocolVersion;
    }

    @Override
    @Nullable
    public String poolId() {
        return poolId;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof AgentAssignedMessage && equalTo(0, (AgentAssignedMessage) another);
    }

    private boolean equalTo(int synthetic, AgentAssignedMessage another) {
        return subscriptionId.equals(another.subscriptionId)
            && agentId.equals(another.agentId)
            && agentChannelId.equals(another.agentChannelId)
            && name.equals(another.name)
            && hostname.equals(another.hostname)
            && protocolVersion.equals(another.protocolVersion)
            && Objects.equals(poolId, another.poolId);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + subscriptionId.hashCode();
        h += (h << 5) + agentId.hashCode();
        h += (h << 5) + agentChannelId.hashCode();
        h += (h << 5) + name.hashCode();
        h += (h << 5) + hostname.hashCode();
        h += (h << 5) + protocolVersion.hashCode();
        h += (h << 5) + Objects.hashCode(poolId);
        return h;
    }

    @Override
    public String toString() {
        return "AgentAssignedMessage{subscriptionId=" + subscriptionId + ", agentId=" + agentId + ", agentChannelId=" + agentChannelId + ", name=" + name
            + ", hostname=" + hostname + ", protocolVersion=" + protocolVersion + ", poolId=" + poolId + "}";
    }
}

/*
 * Carries a build's subscription request to the broker: the subscription id, the requirement
 * strings, the largest number of agents wanted and the content hashes of the input files needed.
 * The fields are tagged for the serializer, and both lists are held as ArrayList, which the
 * constructor copies from whatever collection is passed to create.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.message.client;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.channel.ContentHash;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A build asks the broker for up to the given number of agents that meet its requirements; the
 * agents need the input files of the given hashes.
 */
public final class SubscribeMessage {

    @TaggedFieldSerializer.Tag(1)
    private final SubscriptionId subscriptionId;
    @TaggedFieldSerializer.Tag(2)
    private final ArrayList<String> requirements;
    @TaggedFieldSerializer.Tag(3)
    private final int maxAgents;
    @TaggedFieldSerializer.Tag(4)
    private final ArrayList<ContentHash> inputFiles;

    /**
     * No-arg constructor for the serializer, which then sets the tagged fields.
     */
    private SubscribeMessage() {
        this.subscriptionId = null;
        this.requirements = null;
        this.maxAgents = 0;
        this.inputFiles = null;
    }

    private SubscribeMessage(SubscriptionId subscriptionId, Collection<String> requirements, int maxAgents, Collection<ContentHash> inputFiles) {
        this.subscriptionId = subscriptionId;
        // Copies both collections into new ArrayLists, so later changes to the caller's
        // collections do not reach the message; a null collection throws NullPointerException
        // here.
        this.requirements = new ArrayList<>(requirements);
        this.maxAgents = maxAgents;
        this.inputFiles = new ArrayList<>(inputFiles);
    }

    public static SubscribeMessage create(SubscriptionId subscriptionId, Collection<String> requirements, int maxAgents, Collection<ContentHash> inputFiles) {
        return new SubscribeMessage(subscriptionId, requirements, maxAgents, inputFiles);
    }

    public SubscriptionId getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Returns the stored list itself, not a copy, as getInputFiles does for the hashes.
     */
    public List<String> getRequirements() {
        return requirements;
    }

    public int getMaxAgents() {
        return maxAgents;
    }

    public List<ContentHash> getInputFiles() {
        return inputFiles;
    }
}

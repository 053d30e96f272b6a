/*
 * Assignment message in which the broker asks for one input file of a subscription, identified by
 * its content hash, together with a token for its upload. All three fields carry serializer tags,
 * and toString shows the subscription and hash but leaves out the token.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.assignment.message;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.channel.ContentHash;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

/**
 * The broker asks for an input file of a subscription; the token authorizes its upload.
 */
public final class FileRequest implements AssignmentMessage {

    /**
     * The tag numbers, not the order of the fields, identify each field in the serialized form.
     */
    @TaggedFieldSerializer.Tag(1)
    private final SubscriptionId subscriptionId;
    @TaggedFieldSerializer.Tag(2)
    private final ContentHash contentHash;
    @TaggedFieldSerializer.Tag(3)
    private final String token;

    /**
     * No-arg constructor for the serializer, which then sets the tagged fields.
     */
    private FileRequest() {
        // Passing nulls gives the final fields their one assignment here.
        this(null, null, null);
    }

    private FileRequest(SubscriptionId subscriptionId, ContentHash contentHash, String token) {
        this.subscriptionId = subscriptionId;
        this.contentHash = contentHash;
        this.token = token;
    }

    public static FileRequest create(SubscriptionId subscriptionId, ContentHash contentHash, String token) {
        return new FileRequest(subscriptionId, contentHash, token);
    }

    public SubscriptionId subscriptionId() {
        return subscriptionId;
    }

    public ContentHash contentHash() {
        return contentHash;
    }

    public String token() {
        return token;
    }

    @Override
    public String toString() {
        return "FileRequest{" + subscriptionId + ", " + contentHash + "}";
    }
}

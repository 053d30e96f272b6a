/*
 * Wraps an encoded launcher-protocol payload as raw bytes so it can travel as a broker message.
 * create stores the payload's bytes, and payload decodes them again with PayloadCodec on every
 * call.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.client.message;

import com.torronix.enterprise.testdistribution.common.channel.Payload;
import com.torronix.enterprise.testdistribution.common.channel.PayloadCodec;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

/**
 * A message of the launcher protocol between a build and the session on an agent, encoded.
 */
public final class SessionMessage implements BrokerMessage {

    @TaggedFieldSerializer.Tag(1)
    private final byte[] data;

    /**
     * Leaves data null for the serializer, which fills the tagged field.
     */
    private SessionMessage() {
        this.data = null;
    }

    private SessionMessage(byte[] data) {
        this.data = data;
    }

    public static SessionMessage create(Payload payload) {
        return new SessionMessage(payload.bytes());
    }

    public Payload payload() {
        return PayloadCodec.decode(data);
    }
}

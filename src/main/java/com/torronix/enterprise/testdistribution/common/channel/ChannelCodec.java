package com.torronix.enterprise.testdistribution.common.channel;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Writes and reads the channel id at the start of each frame of a shared connection.
 */
public final class ChannelCodec {

    private static final ChannelCodec V2 = new ChannelCodec();

    private ChannelCodec() {
    }

    /**
     * Every version gets the same codec, since V2 is the only version.
     */
    public static ChannelCodec forVersion(ProtocolVersion version) {
        return V2;
    }

    public ChannelId readChannelId(Input input) {
        // The id takes two bytes, so it must fit a Java short.
        return ChannelId.of(input.readShort());
    }

    public void writeChannelId(ChannelId channelId, Output output) {
        output.writeShort(channelId.getValue());
    }
}

package com.torronix.enterprise.testdistribution.broker.protocol.client.message;

import com.torronix.enterprise.testdistribution.broker.protocol.message.output.FileChunkMessage;
import com.torronix.enterprise.testdistribution.common.channel.ChunkData;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

/**
 * A chunk of the output file that the agent sends; a directory comes as a zip archive.
 */
public final class FileChunk implements FileChunkMessage, BrokerMessage {

    /**
     * Tag numbers identify fields in the serialized form and must stay stable.
     */
    @TaggedFieldSerializer.Tag(1)
    private final byte[] bytes;
    @TaggedFieldSerializer.Tag(2)
    private final boolean last;

    /**
     * No-arg constructor for the serializer, which then sets the tagged fields.
     */
    private FileChunk() {
        // The bytes stay null until the serializer sets them, and toString would fail before that.
        this(null, false);
    }

    private FileChunk(byte[] bytes, boolean last) {
        this.bytes = bytes;
        this.last = last;
    }

    public static FileChunk create(byte[] bytes, boolean last) {
        return new FileChunk(bytes, last);
    }

    @Override
    public ChunkData getContent() {
        // This returns the chunk's own array, not a copy, so a reader that changes it changes the
        // chunk.
        return () -> bytes;
    }

    @Override
    public boolean isLast() {
        return last;
    }

    @Override
    public String toString() {
        // Only the size is printed, never the content: for example "FileChunk{8192 bytes, last}".
        return "FileChunk{" + bytes.length + " bytes" + (last ? ", last" : "") + "}";
    }
}

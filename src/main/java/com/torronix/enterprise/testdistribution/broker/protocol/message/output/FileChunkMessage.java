package com.torronix.enterprise.testdistribution.broker.protocol.message.output;

import com.torronix.enterprise.testdistribution.common.channel.ChunkData;

/**
 * A chunk of an output file that an agent sends.
 */
public interface FileChunkMessage {

    ChunkData getContent();

    /**
     * True only on the final chunk of a file; a file's chunks end with it.
     */
    boolean isLast();
}

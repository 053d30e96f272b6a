package com.torronix.enterprise.testdistribution.common.channel;

/**
 * The bytes of a chunk of a transferred file.
 */
public interface ChunkData {

    /**
     * The bytes written for one chunk, in transfer order.
     */
    byte[] getBytes();
}

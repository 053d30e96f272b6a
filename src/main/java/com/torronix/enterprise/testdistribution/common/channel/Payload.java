package com.torronix.enterprise.testdistribution.common.channel;

import java.io.Serializable;

/**
 * Bytes that a message carries as they are, such as an encoded message of another protocol.
 */
public final class Payload implements Serializable {

    /**
     * The array is kept as given, not copied.
     */
    private final byte[] bytes;

    Payload(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }
}

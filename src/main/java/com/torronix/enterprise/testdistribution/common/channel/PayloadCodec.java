/*
 * Wraps byte arrays in payloads; encode and decode both keep the array as given, without copying
 * or changing it.
 */
package com.torronix.enterprise.testdistribution.common.channel;

/**
 * Turns bytes into payloads and back.
 */
public final class PayloadCodec {

    private PayloadCodec() {
    }

    public static Payload encode(byte[] bytes) {
        return new Payload(bytes);
    }

    public static Payload decode(byte[] bytes) {
        return new Payload(bytes);
    }
}

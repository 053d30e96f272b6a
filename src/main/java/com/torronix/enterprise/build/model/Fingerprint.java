/*
 * Binary fingerprint value built on ByteArrayValue, with its own nested JSON serializer and
 * deserializer wired in by the class annotations.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = Fingerprint.FingerprintSerializer.class)
@JsonDeserialize(using = Fingerprint.FingerprintDeserializer.class)
public final class Fingerprint extends ByteArrayValue {

    /**
     * Private, so instances come only from of.
     */
    private Fingerprint(byte[] binaryValue) {
        super(binaryValue);
    }

    public static Fingerprint of(byte[] fingerprint) {
        return new Fingerprint(fingerprint);
    }

    public static class FingerprintSerializer extends ValueSerializer<Fingerprint> {

        public FingerprintSerializer() {
            super(Fingerprint.class);
        }
    }

    public static class FingerprintDeserializer extends ValueDeserializer<Fingerprint> {

        public FingerprintDeserializer() {
            // Gives the base class Fingerprint::of, a factory from byte arrays, for rebuilding
            // instances when reading JSON.
            super(Fingerprint.class, Fingerprint::of);
        }
    }
}

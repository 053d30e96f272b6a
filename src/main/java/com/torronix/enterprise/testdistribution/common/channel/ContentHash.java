/*
 * Value type naming a file by hash algorithm and hash string; two hashes are equal only when both
 * parts match, so one hash string under two algorithm names counts as two different files.
 */
package com.torronix.enterprise.testdistribution.common.channel;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import java.io.Serializable;
import java.util.Objects;

/**
 * The hash of a file's content, which identifies the file between client, broker and agents.
 */
public final class ContentHash implements Serializable {

    /**
     * The tag numbers, not the field names, identify the fields in the written form, so changing a
     * number leaves data written with the old one unreadable into this field.
     */
    @TaggedFieldSerializer.Tag(1)
    private final String algorithm;
    @TaggedFieldSerializer.Tag(2)
    private final String value;

    /**
     * No-arg constructor for the serializer, which then sets the tagged fields.
     */
    private ContentHash() {
        this(null, null);
    }

    private ContentHash(String algorithm, String value) {
        this.algorithm = algorithm;
        this.value = value;
    }

    public static ContentHash of(String algorithm, String value) {
        return new ContentHash(algorithm, value);
    }

    public String algorithm() {
        return algorithm;
    }

    public String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets either part be null without a NullPointerException.
        return this == o || o instanceof ContentHash && Objects.equals(algorithm, ((ContentHash) o).algorithm) && Objects.equals(value, ((ContentHash) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(algorithm, value);
    }

    @Override
    public String toString() {
        // Algorithm "a" and value "b" print as "a:b".
        return algorithm + ":" + value;
    }
}

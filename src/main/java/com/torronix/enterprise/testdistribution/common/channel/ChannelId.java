/*
 * Wraps a non-negative channel number held as a short, with equality by number and a hash equal to
 * the number.
 */
package com.torronix.enterprise.testdistribution.common.channel;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.enterprise.java.numbers.ShortConversion;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

public class ChannelId {

    /**
     * Read and written under tag 1 by the tagged-field serializer.
     */
    @TaggedFieldSerializer.Tag(1)
    private final short value;

    /**
     * Preconditions.requireNonNegative checks the int before it is narrowed to a short by
     * ShortConversion.toShort.
     */
    public static ChannelId of(int value) {
        return new ChannelId(value);
    }

    private ChannelId() {
        this(0);
    }

    private ChannelId(int value) {
        // Negative input is rejected before narrowing; values too large for a short are left to
        // ShortConversion.toShort.
        this.value = ShortConversion.toShort(Preconditions.requireNonNegative(value, "value"));
    }

    public int getValue() {
        return value;
    }

    @java.lang.SuppressWarnings("EqualsGetClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ChannelId channelId = (ChannelId) o;
        return value == channelId.value;
    }

    @Override
    public int hashCode() {
        // The number itself is the hash, so ChannelId.of(3) hashes to 3.
        return value;
    }

    @Override
    public String toString() {
        return "ChannelId{" + value + "}";
    }
}

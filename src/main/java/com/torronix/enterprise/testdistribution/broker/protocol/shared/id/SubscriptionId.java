/*
 * Value type for a subscription id string, with equality and hashing by that string and a tagged
 * field for the serializer.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.shared.id;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import java.util.Objects;

/**
 * Identifies one subscription for executors, one per test task of a build.
 */
public final class SubscriptionId {

    @TaggedFieldSerializer.Tag(1)
    private final String value;

    /**
     * The no-arg form for the serializer leaves value null, unlike of, which refuses null.
     */
    private SubscriptionId() {
        this.value = null;
    }

    private SubscriptionId(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    public static SubscriptionId of(String value) {
        return new SubscriptionId(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals keeps the comparison from throwing when a serializer-built instance still
        // has no value.
        return this == o || o instanceof SubscriptionId && Objects.equals(value, ((SubscriptionId) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "SubscriptionId{" + value + "}";
    }
}

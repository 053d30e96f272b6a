/*
 * Gives the event serializers one encoding for values that may be absent. Single numbers get a
 * boolean presence flag, while enums and collections get a count shifted by one so that 0 means
 * null. Maps reuse collection over their entry set. The typed list helpers pass varLong, varInt or
 * writeString as the item writer, so every nesting level shares the same scheme.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

/**
 * How the serializers write values that Kryo has no single call for: nullable numbers and enums,
 * collections and maps. A collection or map writes its size plus one, or 0 for null, then its items.
 */
final class KryoFields {

    static void varLong(Output output, long value) {
        output.writeVarLong(value, true);
    }

    static void varInt(Output output, int value) {
        output.writeVarInt(value, true);
    }

    /**
     * The value is positive-optimised: values from 0 to 127 take one byte, but a negative long
     * takes ten.
     */
    static void nullableLong(Output output, @Nullable Long value) {
        output.writeBoolean(value != null);
        if (value != null) {
            output.writeVarLong(value, true);
        }
    }

    static void nullableInt(Output output, @Nullable Integer value) {
        output.writeBoolean(value != null);
        if (value != null) {
            output.writeVarInt(value, true);
        }
    }

    /**
     * The ordinal plus one, or 0 for null.
     */
    static void enumValue(Output output, @Nullable Enum<?> value) {
        // The result depends on declaration order, so reordering the constants changes what is
        // written; for example, the second constant writes 2.
        output.writeVarInt(value == null ? 0 : value.ordinal() + 1, true);
    }

    static <T> void collection(Output output, @Nullable Collection<T> items, BiConsumer<Output, T> writeItem) {
        // Shifting the size by one frees 0 for null; for example, three items write 4 and an empty
        // list writes 1.
        output.writeVarInt(items == null ? 0 : items.size() + 1, true);
        if (items != null) {
            for (T item : items) {
                writeItem.accept(output, item);
            }
        }
    }

    static <K, V> void map(Output output, @Nullable Map<K, V> entries, BiConsumer<Output, K> writeKey, BiConsumer<Output, V> writeValue) {
        // Entries follow the map's own iteration order, so a map with no defined order gives no
        // fixed byte order.
        collection(output, entries == null ? null : entries.entrySet(), (o, entry) -> {
            writeKey.accept(o, entry.getKey());
            writeValue.accept(o, entry.getValue());
        });
    }

    static void longs(Output output, @Nullable Collection<Long> values) {
        collection(output, values, KryoFields::varLong);
    }

    static void ints(Output output, @Nullable Collection<Integer> values) {
        collection(output, values, KryoFields::varInt);
    }

    static void strings(Output output, @Nullable Collection<String> values) {
        collection(output, values, Output::writeString);
    }

    private KryoFields() {
    }
}

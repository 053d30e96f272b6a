package com.torronix.scan.plugin.internal.dedup;

/**
 * A value that puts the parts that identify it into a {@link HashBuilder}.
 */
public interface Hashable {

    /**
     * Equal values must put the same parts in the same order.
     */
    void hashInto(HashBuilder builder);
}

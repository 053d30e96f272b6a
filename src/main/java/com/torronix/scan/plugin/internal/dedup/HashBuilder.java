package com.torronix.scan.plugin.internal.dedup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Takes the parts of a value that make it the same as another, in order; values with the same
 * parts are interned as one.
 */
public final class HashBuilder {

    final List<Object> content = new ArrayList<>();

    HashBuilder() {
    }

    public void put(@Nullable Object part) {
        content.add(part);
    }

    public void putAll(Collection<?> parts) {
        // Copied and added as one part, so putAll of [a, b] differs from put(a), put(b).
        content.add(new ArrayList<>(parts));
    }
}

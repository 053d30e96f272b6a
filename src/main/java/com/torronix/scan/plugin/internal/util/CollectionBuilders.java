package com.torronix.scan.plugin.internal.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Builds collections from code that hands over their elements one by one.
 */
public final class CollectionBuilders {

    private CollectionBuilders() {
    }

    public static <T> List<T> collectWith(Consumer<Consumer<T>> producer) {
        List<T> elements = new ArrayList<>();
        // Elements keep the order they are handed over in, duplicates included; a producer that
        // hands over none gives an empty list.
        producer.accept(elements::add);
        return elements;
    }
}

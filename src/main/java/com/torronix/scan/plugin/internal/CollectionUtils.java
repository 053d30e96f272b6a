package com.torronix.scan.plugin.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Small collection and text helpers shared by the build scan code.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Appends to the list, creating it when it is null; returns the list.
     */
    public static List<String> append(@Nullable List<String> list, String element) {
        List<String> result = list == null ? new ArrayList<>() : list;
        result.add(element);
        return result;
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * One line per element, each after the prefix; a null prefix adds nothing.
     */
    public static String joinWithPrefix(Collection<String> elements, @Nullable String prefix) {
        String linePrefix = prefix == null ? "" : prefix;
        return elements.stream().map(element -> linePrefix + element).collect(Collectors.joining(System.lineSeparator()));
    }
}

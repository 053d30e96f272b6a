package com.torronix.scan.plugin.internal.resolution.store;

import com.torronix.scan.eventmodel.gradle.dependencies.ComponentSelectionDescriptor_1_0;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders selection descriptors by content, for the table the finished events refer to; selection descriptors of equal content are one.
 */
enum SelectionDescriptorKey implements Comparator<ComponentSelectionDescriptor_1_0> {
    INSTANCE;

    @Override
    public int compare(ComponentSelectionDescriptor_1_0 a, ComponentSelectionDescriptor_1_0 b) {
        // A zero result means equal cause and description, so a sorted set or map built with this
        // comparator keeps only one of them.
        return content(a).compareTo(content(b));
    }

    private static String content(ComponentSelectionDescriptor_1_0 c) {
        // The content string is "[cause, description]", built from each field's toString. A null
        // field prints as "null" and does not throw.
        return Arrays.asList(c.cause, c.description).toString();
    }
}

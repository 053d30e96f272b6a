package com.torronix.scan.plugin.internal.resolution.store;

import com.torronix.scan.eventmodel.gradle.dependencies.ComponentDependency_2_1;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders dependencies by content, for the table the finished events refer to; dependencies of equal content are one.
 */
enum DependencyKey implements Comparator<ComponentDependency_2_1> {
    INSTANCE;

    @Override
    public int compare(ComponentDependency_2_1 a, ComponentDependency_2_1 b) {
        return content(a).compareTo(content(b));
    }

    private static String content(ComponentDependency_2_1 c) {
        // Compared as the text of these fields in this order, with a null field printing as null.
        // A resolved and an unresolved dependency therefore never count as one, and neither do a
        // constraint and a plain dependency.
        return Arrays.asList(c.requested, c.to, c.attempted, c.attemptedReasons, c.attributes, c.capabilities, c.constraint).toString();
    }
}

package com.torronix.scan.plugin.internal.resolution.store;

import com.torronix.scan.eventmodel.gradle.dependencies.Component_2_2;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders components by content, for the table the finished events refer to; components of equal content are one.
 */
enum ComponentKey implements Comparator<Component_2_2> {
    INSTANCE;

    @Override
    public int compare(Component_2_2 a, Component_2_2 b) {
        return content(a).compareTo(content(b));
    }

    private static String content(Component_2_2 c) {
        // Compared as the text of these four fields, so identity 10 sorts before identity 9.
        // Components whose fields print alike count as one.
        return Arrays.asList(c.identity, c.dependencies, c.repositoryId, c.selectionReasons).toString();
    }
}

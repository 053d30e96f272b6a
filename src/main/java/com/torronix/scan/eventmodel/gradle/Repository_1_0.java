package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import java.util.Map;

/**
 * A repository that dependencies are resolved from; property values are strings, booleans, file
 * references or lists of them.
 */
public final class Repository_1_0 implements EventData {

    public final long id;
    public final String type;
    public final String name;
    /**
     * Values are untyped: readers must check whether each is a string, boolean, file reference or
     * list.
     */
    public final Map<String, Object> properties;

    public Repository_1_0(long id, String type, String name, Map<String, Object> properties) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.properties = properties;
    }
}

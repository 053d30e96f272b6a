/*
 * Immutable, serializable description of a started node of the test tree: an optional parent id,
 * the node's kind, a technical name and a display name, set once through the static factory.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * What a started test or container is: its parent, kind and names.
 */
public final class TestInfo implements Serializable {

    /**
     * Null is allowed by the type; the runner sends start messages only for nodes that have a
     * parent, so it always fills this in.
     */
    @Nullable
    private final TestId parentId;
    private final Type type;
    private final String technicalName;
    private final String displayName;

    private TestInfo(@Nullable TestId parentId, Type type, String technicalName, String displayName) {
        this.parentId = parentId;
        this.type = type;
        this.technicalName = technicalName;
        this.displayName = displayName;
    }

    public static TestInfo create(@Nullable TestId parentId, Type type, String technicalName, String displayName) {
        return new TestInfo(parentId, type, technicalName, displayName);
    }

    @Nullable
    public TestId getParentId() {
        return parentId;
    }

    public Type getType() {
        return type;
    }

    public String getTechnicalName() {
        return technicalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The kind of a node of the test tree.
     */
    public enum Type {
        /**
         * The runner never picks ENGINE, and it uses OTHER for any container whose source is not a
         * class.
         */
        ENGINE, CLASS, TEST, OTHER
    }
}

package com.torronix.scan.eventmodel.gradle.dependencies;

/**
 * A reason why a component was selected: its cause, such as REQUESTED or CONFLICT_RESOLUTION, and
 * its description.
 */
public final class ComponentSelectionDescriptor_1_0 {

    /**
     * cause is a free String rather than an enum, so causes not listed are carried through
     * unchanged.
     */
    public final String cause;
    public final String description;

    public ComponentSelectionDescriptor_1_0(String cause, String description) {
        this.cause = cause;
        this.description = description;
    }
}

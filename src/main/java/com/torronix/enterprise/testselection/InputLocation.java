package com.torronix.enterprise.testselection;

/**
 * Where an input file lives, matching the affected-input groups of the selection debug data.
 */
public enum InputLocation {

    /**
     * A file of the build itself, such as a build script.
     */
    BUILD,

    /**
     * A file from outside the workspace, such as a downloaded dependency.
     */
    EXTERNAL,

    /**
     * A file in the workspace, such as a source file.
     */
    WORKSPACE
}

package com.torronix.enterprise.testselection;

/**
 * Determines if an input file is either a dependency or a source file.
 */
public enum InputType {

    /**
     * A file that was identified as a dependency.
     */
    DEPENDENCY,

    /**
     * A file that was identified as a source file.
     */
    SOURCE
}

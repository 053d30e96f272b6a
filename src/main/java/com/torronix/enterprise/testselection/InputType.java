package com.torronix.enterprise.testselection;

/**
 * What an input file of a test task is to the tests, matching the change groups of the selection
 * debug data.
 */
public enum InputType {

    /**
     * A file that was identified as a dependency: a jar of the class path.
     */
    DEPENDENCY,

    /**
     * A file that was identified as a source file: a source of the project or a class compiled from one.
     */
    SOURCE,

    /**
     * A resource: a file of the class path or of a source set's resources that is not a class.
     */
    RESOURCE
}

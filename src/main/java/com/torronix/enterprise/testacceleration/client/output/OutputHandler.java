package com.torronix.enterprise.testacceleration.client.output;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Collects the output files that sessions wrote, as fragments, and merges them into the task's
 * output files at the end of the run.
 */
public interface OutputHandler {

    /**
     * Adds a session's version of an output file.
     */
    void addFragment(Path path, String id, byte[] bytes) throws IOException;

    /**
     * Merges the fragments into their output files.
     */
    void flush() throws IOException;
}

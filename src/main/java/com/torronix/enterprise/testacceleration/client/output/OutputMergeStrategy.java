package com.torronix.enterprise.testacceleration.client.output;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Implementations receive a destination that may already exist. The registry creates its parent
 * directories before calling.
 */
public interface OutputMergeStrategy {

    /**
     * Provide a user-friendly merge strategy name
     */
    String name();

    /**
     * Merge list of output fragments into a single output file using the specified strategy.
     *
     * @param output a path to a merge output file
     * @param fragments a list of fragments to merge
     */
    void merge(Path output, List<Path> fragments) throws IOException;
}

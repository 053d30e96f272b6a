package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.build.model.TestCoverageRecord;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Stores the code coverage of a task's tests on the selection server, and fetches the partial
 * coverage of the tests a selection left out.
 */
public interface CodeCoverageService {

    /**
     * Merges the stored coverage of the request's builds into the destination exec file.
     */
    void downloadPartialResults(Path destination, PartialCodeCoverageRequest request) throws CodeCoverageDownloadException;

    /**
     * Stores the coverage of a task's run.
     */
    void upload(TestCoverageRecord record) throws IOException;
}

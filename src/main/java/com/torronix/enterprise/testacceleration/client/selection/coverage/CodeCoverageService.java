package com.torronix.enterprise.testacceleration.client.selection.coverage;

import java.nio.file.Path;

/**
 * Fetches the partial code coverage of tests that a selection left out.
 */
public interface CodeCoverageService {

    void downloadPartialResults(Path destination, Object partialResults) throws CodeCoverageDownloadException;
}

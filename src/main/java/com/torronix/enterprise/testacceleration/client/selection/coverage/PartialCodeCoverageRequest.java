package com.torronix.enterprise.testacceleration.client.selection.coverage;

/**
 * Which partial code coverage to fetch for a task's tests.
 */
public interface PartialCodeCoverageRequest {

    Object getPartialResults();

    String getTestTarget();
}

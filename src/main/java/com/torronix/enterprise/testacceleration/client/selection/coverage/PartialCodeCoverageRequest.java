package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.build.model.BuildId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which partial code coverage to fetch for a task's tests: the coverage that earlier builds of the
 * task stored for the tests a selection left out.
 */
public final class PartialCodeCoverageRequest {

    private final String projectCoordinates;
    private final String testTarget;
    private final List<List<BuildId>> partialResults;

    private PartialCodeCoverageRequest(String projectCoordinates, String testTarget, List<List<BuildId>> partialResults) {
        this.projectCoordinates = projectCoordinates;
        this.testTarget = testTarget;
        // The outer list is copied and made read-only, so later changes to the caller's list do
        // not show here; the inner lists are not copied and stay shared with the caller.
        this.partialResults = Collections.unmodifiableList(new ArrayList<>(partialResults));
    }

    public static PartialCodeCoverageRequest of(String projectCoordinates, String testTarget, List<List<BuildId>> partialResults) {
        return new PartialCodeCoverageRequest(projectCoordinates, testTarget, partialResults);
    }

    public String getProjectCoordinates() {
        return projectCoordinates;
    }

    /**
     * The task's path.
     */
    public String getTestTarget() {
        return testTarget;
    }

    /**
     * Groups of builds, as the selection answered them; the coverage of each is fetched.
     */
    public List<List<BuildId>> getPartialResults() {
        // Read-only at the outer level only; each group is the caller's own list.
        return partialResults;
    }
}

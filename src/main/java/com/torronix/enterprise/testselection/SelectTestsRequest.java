/*
 * Describes one request to select tests for a test target: the project coordinates and target
 * path, the target's input fingerprint and file inputs, the candidate and must-run test class
 * hashes, a timeout and selection options. Instances are built by the Immutables-generated class,
 * either through create or from JSON, and every build runs check, so a built request never has a
 * class hash in both test sets.
 */
package com.torronix.enterprise.testselection;

import com.torronix.enterprise.build.model.ClassNameHash;
import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

import org.immutables.value.Value;

/**
 * Jackson reads and writes this type as the generated ImmutableSelectTestsRequest, so JSON always goes
 * through that class's builder and its checks.
 */
@JsonSerialize(as = ImmutableSelectTestsRequest.class)
@JsonDeserialize(as = ImmutableSelectTestsRequest.class)
@Value.Immutable
public interface SelectTestsRequest {

    String getProjectCoordinates();

    String getTargetPath();

    TestTargetInputs getTestTargetInputs();

    /**
     * Candidate and must-run tests are sets of class hashes, and check rejects any hash found in
     * both.
     */
    Set<ClassNameHash> getCandidateTests();

    Set<ClassNameHash> getMustRunTests();

    Duration getTimeout();

    /**
     * When neither the builder nor the JSON sets the options, SelectionOptions.createDefault
     * supplies them.
     */
    @Value.Default
    default SelectionOptions getSelectionOptions() {
        return SelectionOptions.createDefault();
    }

    static SelectTestsRequest create(
            String projectCoordinates,
            String targetPath,
            TestTargetInputs testTargetInputs,
            Set<ClassNameHash> candidateTests,
            Set<ClassNameHash> mustRunTests,
            Duration timeout,
            SelectionOptions selectionOptions
    ) {
        return ImmutableSelectTestsRequest.builder()
                .projectCoordinates(projectCoordinates)
                .targetPath(targetPath)
                .testTargetInputs(testTargetInputs)
                .candidateTests(candidateTests)
                .mustRunTests(mustRunTests)
                .timeout(timeout)
                .selectionOptions(selectionOptions)
                .build();
    }

    @Value.Check
    default void check() {
        // A hash present in both candidate and must-run sets makes build fail here with the
        // overlap message.
        Preconditions.checkArgument(
                Collections.disjoint(getCandidateTests(), getMustRunTests()),
                () -> "Candidate and must run tests must not overlap"
        );
    }
}

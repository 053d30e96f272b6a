/*
 * Immutable, serializable pairing of a set of execution requirements with the ids of the test
 * classes that share them; the factory stores the given set and list as they are, without copying
 * them.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Discovered test classes, by id, that share their execution requirements.
 */
public final class TestPlan implements Serializable {

    /**
     * An empty set means the class matched neither the local nor the remote execution criteria, or
     * its node had no class source.
     */
    private final Set<TestRequirement> testRequirements;
    private final List<TestId> testIds;

    private TestPlan(Set<TestRequirement> testRequirements, List<TestId> testIds) {
        this.testRequirements = testRequirements;
        this.testIds = testIds;
    }

    public static TestPlan create(Set<TestRequirement> testRequirements, List<TestId> testIds) {
        return new TestPlan(testRequirements, testIds);
    }

    public Set<TestRequirement> getTestRequirements() {
        return testRequirements;
    }

    public List<TestId> getTestIds() {
        return testIds;
    }
}

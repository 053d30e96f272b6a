/*
 * Carries what a forked JVM needs to discover tests: the framework's candidate classes and tag and
 * engine filters, the name filters, configuration parameters, and the must-run, local and remote
 * criteria. Instances come only from `create`, and `ExecuteTestsCommand` reuses one together with
 * a list of test ids and a retry config to run a partition. All fields are set once in the
 * constructor; only the parameter map is copied here, while the other parts are themselves built
 * from copied sets.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Asks a forked JVM to discover the tests of a task; also what a partition's tests are run with.
 */
public final class DiscoverTestsCommand implements LauncherMessage {

    private final TestFramework framework;
    private final TestFilters testFilters;
    private final Map<String, String> configurationParameters;
    private final MustRunCriteria mustRunCriteria;
    private final LocalExecutionCriteria localExecutionCriteria;
    private final RemoteExecutionCriteria remoteExecutionCriteria;

    private DiscoverTestsCommand(TestFramework framework, TestFilters testFilters, Map<String, String> configurationParameters, MustRunCriteria mustRunCriteria,
                                 LocalExecutionCriteria localExecutionCriteria, RemoteExecutionCriteria remoteExecutionCriteria) {
        this.framework = framework;
        this.testFilters = testFilters;
        // The `TreeMap` copy detaches the map from the caller's changes and orders the keys, so
        // equal parameters serialize in the same order. A null key would throw here.
        this.configurationParameters = new TreeMap<>(configurationParameters);
        this.mustRunCriteria = mustRunCriteria;
        this.localExecutionCriteria = localExecutionCriteria;
        this.remoteExecutionCriteria = remoteExecutionCriteria;
    }

    public static DiscoverTestsCommand create(TestFramework framework, TestFilters testFilters, Map<String, String> configurationParameters, MustRunCriteria mustRunCriteria,
                                              LocalExecutionCriteria localExecutionCriteria, RemoteExecutionCriteria remoteExecutionCriteria) {
        return new DiscoverTestsCommand(framework, testFilters, configurationParameters, mustRunCriteria, localExecutionCriteria, remoteExecutionCriteria);
    }

    /**
     * Delegates to the framework's sorted copy, so the candidate classes are listed in name order.
     */
    public Set<String> getSelectedClassNames() {
        return framework.getClassNames();
    }

    public TestFramework getFramework() {
        return framework;
    }

    public TestFilters getTestFilters() {
        return testFilters;
    }

    public Map<String, String> getConfigurationParameters() {
        return configurationParameters;
    }

    public MustRunCriteria getMustRunCriteria() {
        return mustRunCriteria;
    }

    public LocalExecutionCriteria getLocalExecutionCriteria() {
        return localExecutionCriteria;
    }

    public RemoteExecutionCriteria getRemoteExecutionCriteria() {
        return remoteExecutionCriteria;
    }
}

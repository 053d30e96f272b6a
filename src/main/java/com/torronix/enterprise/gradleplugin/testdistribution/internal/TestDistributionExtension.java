package com.torronix.enterprise.gradleplugin.testdistribution.internal;

import com.torronix.develocity.agent.gradle.internal.test.ProcessedResourcesSpec;
import com.torronix.develocity.agent.gradle.internal.test.WorkspaceRootSpec;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Internal;

/**
 * Test distribution of a Test task, as the plugin reads it: with the workspace that executors
 * elsewhere need, and the root project name that requests are identified by.
 */
public interface TestDistributionExtension extends TestDistributionConfiguration {

    /**
     * Internal: the workspace roots are not an input of the task, so changing them does not make
     * the task out of date.
     */
    @Internal
    NamedDomainObjectContainer<WorkspaceRootSpec> getWorkspaceRoots();

    @Internal
    NamedDomainObjectContainer<ProcessedResourcesSpec> getProcessedResources();

    /**
     * An input: a different root project name makes the task out of date.
     */
    @Input
    Property<String> getRootProjectName();
}

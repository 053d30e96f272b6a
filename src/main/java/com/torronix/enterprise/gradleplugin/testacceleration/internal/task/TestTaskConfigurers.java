/*
 * Registers one shared test acceleration service for the build, with parameters copied from the
 * Develocity configuration. It then sets up every Test task in every project with one chain of
 * configurers.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.DevelocityConfiguration;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationService;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.TestRetryConfigurer;

import org.gradle.api.invocation.Gradle;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

/**
 * Brings test acceleration to every Test task of the build: registers the build's test
 * acceleration service and configures each task as it is created.
 */
public final class TestTaskConfigurers {

    private TestTaskConfigurers() {
    }

    public static void configureTestTasks(Gradle gradle, DevelocityConfiguration develocity, Provider<StateAccess.BuildState> stateAccess,
                                          Provider<DeprecationCollector> deprecationCollector) {
        // registerIfAbsent returns the service already registered under this name if there is one,
        // and in that case this parameter action does not run.
        Provider<TestAccelerationService> service = gradle.getSharedServices().registerIfAbsent("testAcceleration", TestAccelerationService.class, spec -> {
            spec.getParameters().getMaxWorkerCount().set(gradle.getStartParameter().getMaxWorkerCount());
            spec.getParameters().getServer().set(develocity.getServer());
            spec.getParameters().getAccessKey().set(develocity.getAccessKey());
            spec.getParameters().getProjectId().set(develocity.getProjectId());
            spec.getParameters().getAllowUntrustedServer().set(develocity.getAllowUntrustedServer());
        });
        // The one configurer instance is shared by all tasks: StateReportingConfigurer wraps
        // DevelocityTestConfigurer, which gets the service, the state, the retry configurer and
        // the client info.
        TestConfigurer configurer = new StateReportingConfigurer(stateAccess, new DevelocityTestConfigurer(service, stateAccess, deprecationCollector,
            new TestRetryConfigurer(), TestAccelerationService.CLIENT_INFO));
        // configureEach runs lazily, as each Test task is created, including tasks added after
        // this call.
        gradle.allprojects(project -> project.getTasks().withType(Test.class).configureEach(configurer::configure));
    }
}

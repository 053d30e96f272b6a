/*
 * Runs TestRetryConfigurer on the test task of a real java project built with ProjectBuilder,
 * where the task already has a retry extension. It then checks that this extension still drives
 * the retry configuration and that the task gained no action.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.retry;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfigurationInternal;
import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;
import org.gradle.api.Project;
import org.gradle.api.tasks.testing.Test;
import org.gradle.testfixtures.ProjectBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TestRetryConfigurerTest {

    @org.junit.jupiter.api.Test
    void aRetryExtensionThatTheTaskAlreadyHasIsTakenOver() {
        Project project = ProjectBuilder.builder().build();
        project.getPluginManager().apply("java");
        Test test = (Test) project.getTasks().getByName("test");
        TestRetryConfiguration existing = project.getObjects().newInstance(TestRetryConfiguration.class);
        // The existing extension is registered under the name retry before the configurer runs.
        test.getExtensions().add("retry", existing);
        TestRetryConfigurationInternal configuration = project.getObjects().newInstance(TestRetryConfigurationInternal.class);
        // The action count is taken beforehand, so the last assertion shows that configure added
        // no action to the task.
        int actions = test.getActions().size();

        new TestRetryConfigurer().configure(test, project.provider(() -> false), new ProviderApi(project.getObjects(), project.getProviders()), configuration,
            project.provider(() -> DeprecationCollector.NOOP));
        // Set after configure, so the assertion below passes only if the configuration follows the
        // existing extension rather than a value read before this line.
        existing.getMaxRetries().set(3);

        assertEquals(3, configuration.getMaxRetries().get());
        assertEquals(actions, test.getActions().size());
    }
}

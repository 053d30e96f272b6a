package com.torronix.enterprise.gradleplugin.testacceleration.internal.access;

import com.torronix.obfuscation.KeepMethodNames;
import com.torronix.proxy.Proxies;

import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.tasks.testing.Test;

/**
 * The test executer of a Test task, which Gradle does not offer publicly: read and replaced by name.
 */
@KeepMethodNames
public interface TestTaskAccess extends Proxies.Wrapper<Test> {

    static TestTaskAccess of(Test test) {
        // Calls go to the Test task's methods with the same names. Renaming a method here breaks
        // the lookup.
        return Proxies.create(test, TestTaskAccess.class);
    }

    TestExecuter<JvmTestExecutionSpec> createTestExecuter();

    void setTestExecuter(TestExecuter<JvmTestExecutionSpec> testExecuter);
}

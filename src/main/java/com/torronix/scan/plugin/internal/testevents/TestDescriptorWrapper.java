/*
 * Pairs a Gradle test descriptor with the executor it ran on, exposing its name, class name,
 * composite flag and display name and writing them into a fingerprint. A factory picks a subclass
 * by Gradle version, so the display name is read only where the descriptor offers one and is null
 * otherwise.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.enterprise.gradleplugin.internal.executor.ExecutorDescriptor;
import com.torronix.enterprise.gradleplugin.internal.executor.HasExecutorDescriptor;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.features.VersionFeatures;
import com.torronix.scan.plugin.internal.common.FingerprintBuilder;

import org.gradle.api.internal.tasks.testing.TestDescriptorInternal;

public abstract class TestDescriptorWrapper implements HasExecutorDescriptor, TestDescriptorData {

    /**
     * Package-private so that the nested subclasses can read it directly.
     */
    final TestDescriptorInternal testDescriptor;
    final ExecutorDescriptor executorDescriptor;

    TestDescriptorWrapper(TestDescriptorInternal testDescriptor, ExecutorDescriptor executorDescriptor) {
        this.testDescriptor = testDescriptor;
        this.executorDescriptor = executorDescriptor;
    }

    public static TestDescriptorWrapper create(TestDescriptorInternal testDescriptor, ExecutorDescriptor executorDescriptor, BuildAgentVersion gradleVersion) {
        // Versions below the display-name feature get the variant that always returns null.
        if (gradleVersion.isAtLeast(VersionFeatures.TEST_DESCRIPTOR_DISPLAY_NAME)) {
            return new DisplayNameDescriptor(testDescriptor, executorDescriptor);
        } else {
            return new NullDisplayNameDescriptor(testDescriptor, executorDescriptor);
        }
    }

    @Override
    public String getName() {
        return testDescriptor.getName();
    }

    @Override
    public String getClassName() {
        return testDescriptor.getClassName();
    }

    abstract public String getDisplayName();

    public boolean isComposite() {
        return testDescriptor.isComposite();
    }

    /**
     * Fields are written in a fixed order, and reordering them or changing which are written
     * changes the resulting fingerprint. The display name goes last and is null on older versions.
     */
    @Override
    public void writeTo(FingerprintBuilder spec) {
        spec.putString(getName());
        spec.putString(getClassName());
        spec.putBoolean(isComposite());
        spec.putString(getDisplayName());
    }

    @Override
    public ExecutorDescriptor getExecutorDescriptor() {
        return executorDescriptor;
    }

    private static final class DisplayNameDescriptor extends TestDescriptorWrapper {

        DisplayNameDescriptor(TestDescriptorInternal testDescriptor, ExecutorDescriptor executorDescriptor) {
            super(testDescriptor, executorDescriptor);
        }

        @Override
        public String getDisplayName() {
            // Delegates to the descriptor and is reached only on versions that have the
            // display-name feature.
            return testDescriptor.getDisplayName();
        }

    }

    // Used for Gradle versions whose test descriptors have no display name.
    private static final class NullDisplayNameDescriptor extends TestDescriptorWrapper {

        NullDisplayNameDescriptor(TestDescriptorInternal testDescriptor, ExecutorDescriptor executorDescriptor) {
            super(testDescriptor, executorDescriptor);
        }

        @Override
        public String getDisplayName() {
            // Always null, so fingerprints on these versions never include a display name.
            return null;
        }

    }
}
